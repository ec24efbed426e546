// Stand-in for the report platform: a lazy SQL query with its parameter values. Each step is one more
// named query (a WITH entry) reading the one before; iterating runs them all on the database.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class DataSet implements Iterable<Row> {
    private static final AtomicInteger STEPS = new AtomicInteger();
    /** The steps by name, earlier ones first; the last is this data set. */
    private final Map<String, Step> steps;
    private final String name;

    private record Step(String sql, List<Object> params) {
    }

    public DataSet(String sql, List<Object> params) {
        this(Map.of(), sql, params);
    }

    private DataSet(Map<String, Step> earlier, String sql, List<Object> params) {
        steps = new LinkedHashMap<>(earlier);
        name = "q" + STEPS.incrementAndGet();
        steps.put(name, new Step(sql, params));
    }

    /** The platform's expressions, in SQL: "==" is the one spelling SQL lacks. */
    private static String expr(String expr) {
        return expr.replace("==", "=");
    }

    DataSet wrap(String fields, String rest) {
        return new DataSet(steps, "select " + fields + " from " + name + " t" + rest, List.of());
    }

    public DataSet filter(String expr) {
        return wrap("*", " where " + expr(expr));
    }

    public DataSet select(String[] fields) {
        return wrap(Stream.of(fields).map(DataSet::expr).collect(Collectors.joining(", ")), "");
    }

    public DataSet addField(String expr, String alias) {
        return addFields(new String[] {expr}, new String[] {alias});
    }

    public DataSet addFields(String[] exprs, String[] aliases) {
        StringBuilder fields = new StringBuilder("t.*");
        for (int i = 0; i < exprs.length; i++) {
            fields.append(", ").append(expr(exprs[i])).append(' ').append(aliases[i]);
        }
        return wrap(fields.toString(), "");
    }

    /** Rows of both, matched by position under the names of this one. */
    public DataSet union(DataSet other) {
        Map<String, Step> all = new LinkedHashMap<>(steps);
        all.putAll(other.steps);
        return new DataSet(all, "select * from " + name + " union all select * from " + other.name, List.of());
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    @Override
    public Iterator<Row> iterator() {
        String sql = steps.entrySet().stream().map(e -> e.getKey() + " as (" + e.getValue().sql + ")")
            .collect(Collectors.joining(", ", "with ", " select * from " + name));
        List<Object> params = new ArrayList<>();
        steps.values().forEach(step -> params.addAll(step.params));
        return DB.query(DBRoute.of("fi"), sql, params.toArray(), rs -> {
            List<Row> rows = new ArrayList<>();
            int count = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Map<String, Object> values = new LinkedHashMap<>();
                for (int i = 1; i <= count; i++) {
                    values.put(rs.getMetaData().getColumnLabel(i).toLowerCase(), rs.getObject(i));
                }
                rows.add(new Row(values));
            }
            return rows.iterator();
        });
    }
}
