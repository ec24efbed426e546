// Stand-in for the report platform: a flex (assistant dimensions) field.
package kd.bos.entity.property;

public class FlexProp extends FieldProp {
    public FlexProp(String name, String caption, String alias) {
        super(name, caption, alias);
    }
}
