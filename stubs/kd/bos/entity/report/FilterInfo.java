// Stand-in for the report platform: the values of the report's filter form, by item name.
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class FilterInfo {
    private final Map<String, Object> values = new HashMap<>();

    public void addFilterItem(String name, Object value) {
        values.put(name, value);
    }

    /** null when the item is not set. */
    public FilterItemInfo getFilterItem(String name) {
        return values.get(name) == null ? null : new FilterItemInfo(values.get(name));
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection)values.get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject)values.get(name);
    }

    public long getLong(String name) {
        return ((Number)values.get(name)).longValue();
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(values.get(name));
    }
}
