package com.talroto.orm.executer.resultset;

import com.talroto.orm.executer.ResultSetHandler;
import com.talroto.orm.executer.utilities.DBHelper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * ResultSetHandler implementation that converts one ResultSet column of the
 * first row into an Object of the given type.
 *
 */
public class ScalarHandler<T> implements ResultSetHandler<T> {
    /**
     * 列索引
     */
    private final int columnIndex;

    /**
     * 列名称
     */
    private final String columnName;

    private final Class<T> type;

    /**
     * Creates a new instance of ScalarHandler using a type and the default column number 1.
     */
    public ScalarHandler(Class<T> type) {
        // Defaults to the first column, index 1.
        this(1, null, type);
    }

    /**
     * Creates a new instance of ScalarHandler using a type and the supplied column index.
     *
     * @param columnIndex The index of the column to retrieve from the ResultSet.
     */
    public ScalarHandler(int columnIndex, Class<T> type) {
        this(columnIndex, null, type);
    }

    /**
     * Creates a new instance of ScalarHandler using a type and the supplied column
     * name.
     *
     * @param columnName The name of the column to retrieve from the ResultSet.
     */
    public ScalarHandler(String columnName, Class<T> type) {
        // The index 1 passed here is unused, because a non-null columnName takes precedence in
        // handle.
        this(1, columnName, type);
    }

    private ScalarHandler(int columnIndex, String columnName, Class<T> type) {
        this.columnIndex = columnIndex;
        this.columnName = columnName;
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T handle(ResultSet rs) throws SQLException {
        T obj = null;

        // Only the first row is read. With no rows, or a null rs, the result is null.
        if (rs != null && rs.next()) {

            if (columnName == null) {
                // The cast is unchecked. For int.class or Integer.class the value comes back as a
                // boxed Integer, and SQL NULL becomes 0, not null.
                obj = (T) DBHelper.getDBValue(rs, columnIndex, type);
            } else {
                obj = (T) DBHelper.getDBValue(rs, columnName, type);
            }
        }

        return obj;
    }

}
