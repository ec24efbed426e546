// Stand-in for the report platform: an amount field.
package kd.bos.entity.property;

public class AmountProp extends FieldProp {
    public AmountProp(String name, String caption, String alias) {
        super(name, caption, alias);
    }
}
