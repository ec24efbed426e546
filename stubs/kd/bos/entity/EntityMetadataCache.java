// Stand-in for the report platform: entity metadata, read from the data file metadata.txt.
package kd.bos.entity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.TextProp;

public final class EntityMetadataCache {
    private static Map<String, MainEntityType> types;

    private EntityMetadataCache() {
    }

    public static synchronized MainEntityType getDataEntityType(String name) {
        if (types == null) {
            types = load();
        }
        MainEntityType type = types.get(name);
        if (type == null) {
            throw new IllegalArgumentException("no entity " + name);
        }
        return type;
    }

    /** Lines "entity name table", then one line a field: "name type column caption [base entity | items]". */
    private static Map<String, MainEntityType> load() {
        Map<String, MainEntityType> loaded = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
            EntityMetadataCache.class.getResourceAsStream("/metadata.txt"), StandardCharsets.UTF_8))) {
            MainEntityType type = null;
            for (String line; (line = reader.readLine()) != null;) {
                String[] p = line.trim().split("\\s+");
                if (p.length < 3 || p[0].startsWith("#")) {
                    continue;
                }
                if (p[0].equals("entity")) {
                    type = new MainEntityType(p[2]);
                    loaded.put(p[1], type);
                } else {
                    type.getProperties().add(createProp(p));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return loaded;
    }

    private static FieldProp createProp(String[] p) {
        switch (p[1]) {
            case "basedata":
                return new BasedataProp(p[0], p[3], p[2], p[4]);
            case "combo":
                Map<String, String> items = new LinkedHashMap<>();
                for (String item : p[4].split(",")) {
                    items.put(item.split(":")[0], item.split(":")[1]);
                }
                return new ComboProp(p[0], p[3], p[2], items);
            case "amount":
                return new AmountProp(p[0], p[3], p[2]);
            case "date":
                return new DateProp(p[0], p[3], p[2]);
            case "flex":
                return new FlexProp(p[0], p[3], p[2]);
            default:
                return new TextProp(p[0], p[3], p[2]);
        }
    }
}
