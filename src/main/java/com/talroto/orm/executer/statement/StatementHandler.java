package com.talroto.orm.executer.statement;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Interface which provides methods for the creation, preparation and execution of
 * statement objects.
 * <p/>
 * 辅助Executer进行Statement处理的接口。该类的实现用于创建和初始化{@code Statement}，并且以此执行{@code SQL}。
 *
 */
public interface StatementHandler {

    /**
     * Creates a statement object and prepares it for execution.
     *
     * @param conn An open database connection.
     * @return A prepared SQL statement specific to an implementation.
     * @throws SQLException When an error occurs.
     */
    Statement prepareStatement(Connection conn) throws SQLException;

    /**
     * Execute a query.
     *
     * @param statement An prepared SQL statement specific to an implementation.
     * @return A table in the form of a ResultSet.
     * @throws SQLException When an error occurs.
     */
    ResultSet query(Statement statement) throws SQLException;

    /**
     * Execute an update statement.
     *
     * @param statement An prepared SQL statement specific to an implementation.
     * @throws SQLException
     * @return The total number of updated rows.
     */
    int update(Statement statement) throws SQLException;

    /**
     * Execute a batch of SQL INSERT, UPDATE, or DELETE queries.
     *
     * @param statement An prepared SQL statement specific to an implementation.
     * @throws SQLException
     * @return The number of rows updated per statement.
     */
    int[] updateBatch(Statement statement) throws SQLException;

}
