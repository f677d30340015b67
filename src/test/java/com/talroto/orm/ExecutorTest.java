/*
 * Tests SqlExecutor directly: transactions on an executor taken from SqlExecutorFactory, plain SQL
 * with bind values through each result handler, single and batch updates, and DBType lookup by
 * product name and metadata. Each test starts from the five seeded T_USER rows.
 */
package com.talroto.orm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.talroto.orm.TestDb.User;
import com.talroto.orm.TestDb.UserDao;
import com.talroto.orm.dao.Dao;
import com.talroto.orm.datasource.DBType;
import com.talroto.orm.executer.SqlExecutor;
import com.talroto.orm.executer.SqlExecutorFactory;
import com.talroto.orm.executer.resultset.EntityHandler;
import com.talroto.orm.executer.resultset.EntityListHandler;
import com.talroto.orm.executer.resultset.JsonArrayHandler;
import com.talroto.orm.executer.resultset.JsonObjectHandler;
import com.talroto.orm.executer.resultset.ScalarHandler;
import com.talroto.orm.executer.statement.DefaultStatementHandler;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class ExecutorTest {
    private UserDao dao;

    @Before
    public void setUp() throws Exception {
        dao = TestDb.reset();
    }

    private int count() throws Exception {
        // useDefault matters because the transaction test rebinds dao to its own executor before
        // it counts.
        return dao.useDefault().getScalar("countUsers", null, Integer.class);
    }

    @Test
    public void transactionOnNewExecutor() throws Exception {
        SqlExecutor ex = SqlExecutorFactory.getSqlExecutor(Dao.DEFAULT_PREFIX);
        // enableTransaction must come before the writes it should cover; after rollback and close
        // the count is back to 5, and after the committed insert it is 6.
        ex.enableTransaction();
        dao.use(ex).insert(new User(null, "f", 30));
        ex.rollback();
        ex.close();
        assertEquals(5, count());

        ex.enableTransaction();
        dao.use(ex).insert(new User(null, "g", 31));
        ex.commit();
        ex.close();
        assertEquals(6, count());

        // close 后回到自动提交，rollback 不再撤销
        dao.use(ex).insert(new User(null, "h", 32));
        ex.rollback();
        assertEquals(7, count());
    }

    @Test
    public void plainExecutorWithEachHandler() throws Exception {
        SqlExecutor ex = SqlExecutorFactory.getSqlExecutor(Dao.DEFAULT_PREFIX);
        String byAge = "SELECT ID, NAME, AGE FROM T_USER WHERE AGE >= ? ORDER BY ID";
        // AGE >= 23 matches d and e; >= 24 matches only e; >= 22 gives c, d, e, so element 2 is e
        // with age 24, and the single-entity handler takes the first row, c.
        JSONArray rows = ex.query(new DefaultStatementHandler(byAge, 23), new JsonArrayHandler());
        assertEquals(2, rows.size());
        assertEquals("d", rows.getJSONObject(0).getString("name"));
        assertEquals("e", ex.query(new DefaultStatementHandler(byAge, 24), new JsonObjectHandler()).getString("name"));
        List<User> users = ex.query(new DefaultStatementHandler(byAge, 22), new EntityListHandler<>(User.class));
        assertEquals(Integer.valueOf(24), users.get(2).getAge());
        assertEquals("c", ex.query(new DefaultStatementHandler(byAge, 22), new EntityHandler<>(User.class)).getName());
        // ScalarHandler reads the named column NAME, typed as String.
        assertEquals("b", ex.query(new DefaultStatementHandler("SELECT NAME FROM T_USER WHERE ID = ?", 2),
                new ScalarHandler<>("NAME", String.class)));

        assertEquals(1, ex.update(new DefaultStatementHandler("UPDATE T_USER SET AGE = ? WHERE ID = ?", 30, 1)));
        List<Object[]> ids = Arrays.asList(new Object[]{1}, new Object[]{2});
        // The batch runs the delete once per Object[] row, and each run affects one row, so IDs 1
        // and 2 go and 3 of the 5 rows remain.
        assertArrayEquals(new int[]{1, 1}, ex.updateBatch(new DefaultStatementHandler("DELETE FROM T_USER WHERE ID = ?", ids)));
        assertEquals(3, count());
    }

    @Test
    public void dbTypeLookups() throws Exception {
        assertEquals(DBType.SQLSERVER, DBType.getByTypeName("Microsoft SQL Server"));
        assertNull(DBType.getByTypeName("nosuchdb"));
        // An unconfigured prefix yields null rather than an exception.
        assertNull(SqlExecutorFactory.getSqlExecutor("bad"));

        try (Connection c = SqlExecutorFactory.getDataSource(Dao.DEFAULT_PREFIX).getConnection()) {
            DatabaseMetaData meta = c.getMetaData();
            assertEquals(DBType.MYSQL, DBType.getByTypeName(DBType.getDatabaseId(meta)));
            assertFalse(DBType.isOracle(meta));
            assertFalse(DBType.isSqlServer(meta));
        }
        // Every method of this proxy returns the same product string, so isSqlServer is expected
        // to match on that text, and only string-valued metadata can be read from it.
        DatabaseMetaData sqlServer = (DatabaseMetaData) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DatabaseMetaData.class}, (proxy, method, args) -> "Microsoft SQL Server 2019");
        assertTrue(DBType.isSqlServer(sqlServer));
    }
}
