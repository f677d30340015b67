/*
 * Holds a SQL string and its parameters, builds a PreparedStatement from them, and runs it as a
 * query, a single update or a batch. setParameters binds values by position; when a parameter is a
 * collection of parameter arrays it binds each array, adds it to the batch and sets a flag that
 * later makes update call executeBatch. prepareStatement therefore has to run before update on the
 * same instance so the flag matches the parameters.
 */
package com.talroto.orm.executer.statement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collection;

/**
 * 默认的会话处理器，用户直接传递SQL语句和参数即可。
 */
public class DefaultStatementHandler implements StatementHandler {

    /**
     * 待执行的SQL语句
     */
    private String sql;

    /**
     * SQL语句中问号的参数
     */
    private Object[] params;

    /**
     * 是否为批处理
     */
    private boolean isBatch;

    /**
     * 默认的构造函数，不指定SQL与SQL中问号的参数
     */
    public DefaultStatementHandler() {
        // Through the varargs constructor this gives a null SQL and an empty parameter array, so
        // the SQL has to be set with setSql before prepareStatement.
        this(null);
    }

    /**
     * 通过SQL语句和问号对应的参数初始化HandlerStatement对象
     *
     * @param sql    SQL语句
     * @param params 问号对应的参数
     */
    public DefaultStatementHandler(String sql, Object... params) {
        this.sql = sql;
        this.params = params;
        isBatch = false;
    }

    /**
     * 创建并初始化{@code Statement}，返回前已经将参数塞入{@code Statement}。
     *
     * @param conn 当前的数据连接
     * @return 指定了SQL与参数的Statement
     * @throws SQLException
     */
    @Override
    public Statement prepareStatement(Connection conn) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        setParameters(ps, params);

        return ps;
    }

    /**
     * 将一系列参数塞入Statement。
     * 参数为集合时，集合中的每个元素作为一组参数加入批处理。
     *
     * @param ps     Statement
     * @param params SQL语句对应的问号参数
     * @throws SQLException 为问号指定参数失败，具体参见{@code PreparedStatement}
     */
    public void setParameters(PreparedStatement ps, Object... params) throws SQLException {

        if (params != null) {

            for (int i = 0; i < params.length; i++) {

                if (params[i] != null) {

                    if (params[i] instanceof Collection) {

                        // Each element must be an Object[] filling the placeholders from position
                        // 1 through this same method, e.g. a list holding {1, "a"} and {2, "b"}
                        // gives two batched rows.
                        for (Object[] param : (Collection<Object[]>) params[i]) {
                            setParameters(ps, param);
                            ps.addBatch();
                        }

                        // The flag is never cleared afterwards, so this instance keeps taking the
                        // batch path in update.
                        isBatch = true;
                    } else {
                        // Placeholders are 1-based, hence i + 1.
                        ps.setObject(i + 1, params[i]);
                    }
                } else {
                    // 空参数按VARCHAR类型设置为NULL
                    ps.setNull(i + 1, Types.VARCHAR);
                }

            }

        }

    }

    /**
     * 执行SQL进行查询，返回对应的ResultSet结果集
     *
     * @param statement 指定了SQL与参数的Statement
     * @return ResultSet 数据结果集
     * @throws SQLException
     */
    @Override
    public ResultSet query(Statement statement) throws SQLException {
        return ((PreparedStatement) statement).executeQuery();
    }

    /**
     * 执行SQL语句进行表记录更新。
     *
     * @param statement 指定了SQL与参数的Statement
     * @return 受影响的记录条数
     * @throws SQLException
     */
    @Override
    public int update(Statement statement) throws SQLException {
        int rows = 0;
        PreparedStatement ps = (PreparedStatement) statement;

        if (isBatch) {

            // Positive counts are summed and zero or other negative counts are ignored, but the
            // first SUCCESS_NO_INFO is returned at once: results {1, 2, -2} give -2, and {1, 0, 3}
            // give 4.
            for (int c : ps.executeBatch()) {

                if (c > 0) {
                    rows += c;
                } else if (c == Statement.SUCCESS_NO_INFO) {
                    return c;
                }
            }

        } else {
            rows = ps.executeUpdate();
        }

        return rows;
    }

    /**
     * 执行批处理SQL
     *
     * @param statement 指定了SQL与参数的Statement
     * @return 每条SQL影响的表记录数
     * @throws SQLException
     */
    @Override
    public int[] updateBatch(Statement statement) throws SQLException {
        // Runs the statement's batch directly, whatever the batch flag says.
        return statement.executeBatch();
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public Object[] getParams() {
        return params;
    }

    public void setParams(Object... params) {
        this.params = params;
    }
}
