// Stand-in for the report platform: a field with fixed items (value to caption).
package kd.bos.entity.property;

import java.util.Map;

public class ComboProp extends FieldProp {
    private final Map<String, String> comboItems;

    public ComboProp(String name, String caption, String alias, Map<String, String> comboItems) {
        super(name, caption, alias);
        this.comboItems = comboItems;
    }

    public Map<String, String> getComboItems() {
        return comboItems;
    }
}
