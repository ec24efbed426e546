// Stand-in for the report platform: runs SQL on one H2 database, whose URL the setting fi.db.url gives.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public final class DB {
    private static Connection connection;

    private DB() {
    }

    private static synchronized Connection connection() throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection(System.getProperty("fi.db.url",
                "jdbc:h2:mem:fi;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE"));
        }
        return connection;
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, new Object[0], handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return handler.handle(ps.executeQuery());
        } catch (Exception e) {
            throw new IllegalStateException(route + ": " + sql, e);
        }
    }

    public static void execute(DBRoute route, String sql) {
        try (Statement st = connection().createStatement()) {
            st.execute(sql);
        } catch (SQLException e) {
            throw new IllegalStateException(route + ": " + sql, e);
        }
    }
}
