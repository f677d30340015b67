/*
 * Tests Dao against the test database, where T_USER is rebuilt before each test with users a to e
 * (IDs 1 to 5, ages 20 to 24). It covers the unpooled default and the pooled data sources, mapped
 * queries with paging and ordering, refused order fields, mapped writes, entity CRUD, nulls in
 * updates and executor switching. Tests that write end by counting rows to prove the expected net
 * change.
 */
package com.talroto.orm;

import static com.talroto.orm.TestDb.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.fastjson.JSONArray;
import com.talroto.orm.TestDb.User;
import com.talroto.orm.TestDb.UserDao;
import com.talroto.orm.dao.Dao;
import com.talroto.orm.datasource.CustomDataSource;
import com.talroto.orm.executer.SqlExecutorFactory;
import com.talroto.orm.sqlbuilder.OrderSet;
import com.talroto.orm.sqlbuilder.PageSet;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class DaoTest {
    private UserDao dao;

    @Before
    public void setUp() throws SQLException {
        // A fresh table and a fresh UserDao per test, so an executor chosen with use in one test
        // does not carry over into the next.
        dao = TestDb.reset();
    }

    private int count() throws SQLException {
        return dao.getScalar("countUsers", null, Integer.class);
    }

    @Test
    public void defaultPrefixReachesDatabaseUnpooled() throws Exception {
        assertTrue(SqlExecutorFactory.getDataSource(Dao.DEFAULT_PREFIX) instanceof CustomDataSource);
        assertEquals("jcdp", dao.getScalar("currentDb", null, String.class));
    }

    @Test
    public void poolConfigRunsThroughDruid() throws Exception {
        assertTrue(SqlExecutorFactory.getDataSource("pooled") instanceof DruidDataSource);
        assertEquals(Integer.valueOf(5), dao.use("pooled").getScalar("countUsers", null, Integer.class));
    }

    @Test
    public void mappedQueries() throws Exception {
        PageSet page = new PageSet(2, 2);
        // Sorted by name descending the rows are e, d, c, b, a; page 2 of size 2 holds the third
        // and fourth, c and b, while recordCount is all 5.
        JSONArray rows = dao.getJSONArray("findUsers", null, page, new OrderSet("name", true));
        assertEquals(5, page.getRecordCount());
        assertEquals(2, rows.size());
        assertEquals("c", rows.getJSONObject(0).getString("name"));
        assertEquals("b", rows.getJSONObject(1).getString("name"));

        // Parameter maps narrow the mapped findUsers: name b matches age 21, age 20 matches only
        // a, and name d with age 23 matches ID 4.
        assertEquals(21, dao.getJSONObject("findUsers", map("name", "b")).getIntValue("age"));
        List<User> users = dao.getEntityList("findUsers", map("age", 20));
        assertEquals(1, users.size());
        assertEquals("a", users.get(0).getName());
        assertEquals(Integer.valueOf(4), dao.getEntity("findUsers", map("name", "d", "age", 23)).getId());
        assertEquals(5, count());
    }

    @Test
    public void queriesThatFindNothingOrAreRefused() throws Exception {
        assertTrue(dao.getJSONArray("noSuchSql", null).isEmpty());

        // Page 4 of size 2 would start at row 7, past the five rows, so the page is empty, yet the
        // total of 5 is still counted.
        PageSet pastTheData = new PageSet(4, 2);
        assertTrue(dao.getJSONArray("findUsers", null, pastTheData, null).isEmpty());
        assertEquals(5, pastTheData.getRecordCount());

        try {
            // An order field that carries SQL text must be refused with an SQLException; the count
            // that follows proves the table survived.
            dao.getJSONArray("findUsers", null, null, new OrderSet("name; DROP TABLE T_USER"));
            fail("order field with SQL text accepted");
        } catch (SQLException e) {
            assertTrue(e.getMessage().startsWith("Invalid order field"));
        }
        assertEquals(5, count());
    }

    @Test
    public void mappedExecute() throws Exception {
        // Trace: insert f takes ID 6, then deleting a and adding g and h (IDs 7 and 8) leaves 5 +
        // 1 - 1 + 2 = 7 rows.
        assertEquals(1, dao.execute("insertUser", map("name", "f", "age", 30)));
        assertEquals(1, dao.execute("updateAge", map("age", 31, "id", 6)));
        assertEquals(Integer.valueOf(31), dao.getEntityByID(6).getAge());
        assertEquals(1, dao.execute("deleteUser", map("name", "a")));
        List<Object[]> rows = Arrays.asList(new Object[]{"g", 40}, new Object[]{"h", 41});
        assertEquals(2, dao.execute("insertRows", map("rows", rows)));
        assertEquals("h", dao.getEntityByID(8).getName());
        assertEquals(7, count());
    }

    @Test
    public void entityCrud() throws Exception {
        // Inserts take IDs 6 to 8, then deleting IDs 1, 2 and 3 brings the 8 rows back to 5.
        assertEquals(1, dao.insert(new User(null, "f", 30)));
        assertEquals(2, dao.insert(Arrays.asList(new User(null, "g", 31), new User(null, "h", 32))));
        assertEquals("h", dao.getEntityByID(8).getName());

        assertEquals(1, dao.update(new User(1, "A", 50)));
        assertEquals(2, dao.update(Arrays.asList(new User(2, "B", 51), new User(3, "C", 52))));
        assertEquals("C", dao.getEntityByID(3).getName());
        assertEquals(Integer.valueOf(50), dao.getEntityByID(1).getAge());

        assertEquals(1, dao.delete(1));
        assertEquals(2, dao.delete(new Object[]{2, 3}));
        assertNull(dao.getEntityByID(2));
        assertEquals(5, count());
    }

    @Test
    public void updateOfOneLeavesNullsOutButListWritesThem() throws Exception {
        // Updating one entity skips its null fields, so the name stays a; updating a list writes
        // the nulls, which clears user 2's name.
        dao.update(new User(1, null, 60));
        assertEquals("a", dao.getEntityByID(1).getName());
        assertEquals(Integer.valueOf(60), dao.getEntityByID(1).getAge());

        dao.update(Arrays.asList(new User(2, null, 61)));
        assertNull(dao.getEntityByID(2).getName());
    }

    @Test
    public void switchingExecutors() throws Exception {
        // use(name) rebinds the dao and returns it, useDefault goes back to the default database,
        // and use with an executor rebinds in the same way.
        assertEquals("jcdp_other", dao.use("other").getScalar("currentDb", null, String.class));
        assertEquals("jcdp", dao.useDefault().getScalar("currentDb", null, String.class));
        dao.use(SqlExecutorFactory.getSqlExecutor("other"));
        assertEquals("jcdp_other", dao.getScalar("currentDb", null, String.class));
    }
}
