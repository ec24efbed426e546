// Stand-in for the report platform: a data object read by property name; a dotted key such as
// "ownorg.id" reads through a nested object when no flat key of that name is held.
package kd.bos.dataentity.entity;

import java.util.Map;

public class DynamicObject {
    private final Map<String, Object> values;

    public DynamicObject(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String key) {
        int dot = key.indexOf('.');
        if (values.containsKey(key) || dot < 0) {
            return values.get(key);
        }
        Object ref = values.get(key.substring(0, dot));
        return ref instanceof DynamicObject ? ((DynamicObject)ref).get(key.substring(dot + 1)) : null;
    }

    public long getLong(String key) {
        Object value = get(key);
        return value == null ? 0L : ((Number)value).longValue();
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public Object getPkValue() {
        return get("id");
    }
}
