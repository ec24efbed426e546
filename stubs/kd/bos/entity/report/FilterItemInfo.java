// Stand-in for the report platform: one filled item of the filter form.
package kd.bos.entity.report;

public class FilterItemInfo {
    private final Object value;

    FilterItemInfo(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
