// Stand-in for the report platform: one row of a DataSet, read by field name.
package kd.bos.algo;

import java.util.Map;

public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    /** Field names (lower case) and values, in column order. */
    public Map<String, Object> values() {
        return values;
    }
}
