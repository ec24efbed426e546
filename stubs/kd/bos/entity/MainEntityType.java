// Stand-in for the report platform: an entity's table (alias) and fields.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.property.FieldProp;

public class MainEntityType {
    private final String alias;
    private final List<FieldProp> properties = new ArrayList<>();

    MainEntityType(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public List<FieldProp> getProperties() {
        return properties;
    }

    public FieldProp findProperty(String name) {
        return properties.stream().filter(p -> p.getName().equals(name)).findFirst()
            .orElseThrow(() -> new IllegalArgumentException(alias + " has no field " + name));
    }
}
