// Stand-in for the report platform: a date field.
package kd.bos.entity.property;

public class DateProp extends FieldProp {
    public DateProp(String name, String caption, String alias) {
        super(name, caption, alias);
    }
}
