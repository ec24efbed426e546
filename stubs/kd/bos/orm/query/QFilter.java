// Stand-in for the report platform: a condition on an entity property ("=", "<", "in" ...), and-ed
// with others; the ORM query turns it into SQL with the values as parameters.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** SQL of this filter and those and-ed to it; column maps a property to its column. */
    public String toSql(Function<String, String> column, List<Object> params) {
        StringBuilder sql = new StringBuilder();
        if ("in".equals(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>)value
                : value instanceof Object[] ? Arrays.asList((Object[])value) : Collections.singleton(value);
            sql.append(values.isEmpty() ? "1 = 0" : column.apply(property) + " in ("
                + String.join(", ", Collections.nCopies(values.size(), "?")) + ")");
            params.addAll(values);
        } else {
            sql.append(column.apply(property)).append(' ').append(cp).append(" ?");
            params.add(value);
        }
        for (QFilter filter : ands) {
            sql.append(" and ").append(filter.toSql(column, params));
        }
        return sql.toString();
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + (value instanceof Object[] ? Arrays.toString((Object[])value) : value);
    }
}
