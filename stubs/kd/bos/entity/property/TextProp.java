// Stand-in for the report platform: a text field.
package kd.bos.entity.property;

public class TextProp extends FieldProp {
    public TextProp(String name, String caption, String alias) {
        super(name, caption, alias);
    }
}
