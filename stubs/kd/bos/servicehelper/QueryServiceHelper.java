// Stand-in for the report platform: the ORM query. Entity fields become the table's columns from the
// metadata, "ref.id" the ref's own column and "ref.prop" a join on the ref's base entity.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;

public final class QueryServiceHelper {
    private QueryServiceHelper() {
    }

    /**
     * This stub ignores orderBys and builds SQL with no order by clause, so rows come back in
     * whatever order the database gives. The platform's queryDataSet sorts the result by the
     * orderBys fields it is given.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
        String orderBys) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        StringBuilder joins = new StringBuilder();
        Map<String, String> joined = new HashMap<>();
        List<String> columns = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            // "prop", "prop alias" or "prop as alias"
            String[] parts = field.trim().split("\\s+");
            columns.add(column(type, parts[0], joins, joined) + " \"" + parts[parts.length - 1].toLowerCase() + "\"");
        }
        List<Object> params = new ArrayList<>();
        List<String> where = new ArrayList<>();
        for (QFilter filter : filters) {
            where.add(filter.toSql(property -> column(type, property, joins, joined), params));
        }
        return new DataSet("select " + String.join(", ", columns) + " from " + type.getAlias() + " t" + joins
            + (where.isEmpty() ? "" : " where " + String.join(" and ", where)), params);
    }

    /** The rows of an entity as data objects keyed by the selected names. */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection objects = new DynamicObjectCollection();
        for (Row row : queryDataSet(QueryServiceHelper.class.getName(), entityName, selectFields, filters, null)) {
            objects.add(new DynamicObject(row.values()));
        }
        return objects;
    }

    private static String column(MainEntityType type, String property, StringBuilder joins, Map<String, String> joined) {
        int dot = property.indexOf('.');
        if (dot < 0) {
            return "t." + type.findProperty(property).getAlias();
        }
        BasedataProp ref = (BasedataProp)type.findProperty(property.substring(0, dot));
        String prop = property.substring(dot + 1);
        if (prop.equals("id")) {
            return "t." + ref.getAlias();
        }
        MainEntityType base = EntityMetadataCache.getDataEntityType(ref.getBaseEntityId());
        String join = joined.computeIfAbsent(ref.getName(), k -> {
            String alias = "j" + joined.size();
            joins.append(" left join ").append(base.getAlias()).append(' ').append(alias).append(" on ").append(alias)
                .append('.').append(base.findProperty("id").getAlias()).append(" = t.").append(ref.getAlias());
            return alias;
        });
        return join + "." + base.findProperty(prop).getAlias();
    }
}
