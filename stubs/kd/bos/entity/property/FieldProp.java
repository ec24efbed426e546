// Stand-in for the report platform: an entity field with its caption and DB column (alias).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public abstract class FieldProp implements IDataEntityProperty {
    private final String name;
    private final String caption;
    private final String alias;

    protected FieldProp(String name, String caption, String alias) {
        this.name = name;
        this.caption = caption;
        this.alias = alias;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return new LocaleString(caption);
    }

    public String getAlias() {
        return alias;
    }
}
