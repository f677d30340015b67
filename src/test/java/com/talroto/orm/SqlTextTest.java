/*
 * Checks the SQL text produced without a database: paging clauses and their bind values for each
 * dialect, quoted identifiers, the GBK sort conversion, and the condition and logic operators.
 */
package com.talroto.orm;

import static org.junit.Assert.assertEquals;

import com.talroto.orm.Dialect.Dialect;
import com.talroto.orm.datasource.DBType;
import com.talroto.orm.sqlbuilder.SqlLogic;
import com.talroto.orm.sqlbuilder.SqlOperator;
import com.talroto.orm.sqlbuilder.mapped.EquationDirective;

import java.util.Arrays;

import org.junit.Test;

/**
 * 各方言的分页 SQL、绑定值与名称，以及条件文本；不连接数据库
 */
public class SqlTextTest {

    private static String pageTwoOfTen(DBType dbType) {
        EquationDirective p = new EquationDirective();
        // The bind value x, added before paging, shows where each dialect places its paging values
        // relative to the query's own values.
        p.getParams().add("x");
        StringBuilder sql = new StringBuilder("select * from T where A = ?");
        dbType.Dialect.getForPage(2, 10, sql, p);
        return sql + " " + p.getParams();
    }

    @Test
    public void pagingPerDialect() {
        // Page 2 of 10: MySQL binds offset (2-1)*10 = 10 and size 10 after x; the ROWNUM form
        // binds upper bound 2*10 = 20, then lower bound 10; SQL Server puts top 10 before x;
        // Firebird binds rows 11 to 20 inclusive.
        assertEquals("select * from T where A = ? limit ?,? [x, 10, 10]", pageTwoOfTen(DBType.MYSQL));
        String rowNum = "SELECT * FROM ( SELECT R_.*, ROWNUM RN_ FROM ( select * from T where A = ? )"
                + " R_ WHERE ROWNUM <= ?) TMPTB_ WHERE TMPTB_.RN_ > ? [x, 20, 10]";
        assertEquals(rowNum, pageTwoOfTen(DBType.ORACLE));
        assertEquals(rowNum, pageTwoOfTen(DBType.KINGBASE));
        assertEquals("select top (?) * from (select row_number() over(order by id) as rownumber,* from T where A = ?)"
                + " tempTable where rownumber > ? order by rownumber [10, x, 10]", pageTwoOfTen(DBType.SQLSERVER));
        assertEquals("select * from T where A = ? rows ? to ? [x, 11, 20]", pageTwoOfTen(DBType.FIREBIRD));
    }

    @Test
    public void quotedNamesAndSort() {
        assertEquals("`name`", DBType.MYSQL.Dialect.getQuotedName("name"));
        // Oracle and Kingbase upper-case names and put them in double quotes, MySQL uses
        // backticks, SQL Server brackets, and Firebird leaves names bare.
        assertEquals("\"NAME\"", DBType.ORACLE.Dialect.getQuotedName("name"));
        assertEquals("\"NAME\"", DBType.KINGBASE.Dialect.getQuotedName("name"));
        assertEquals("[name]", DBType.SQLSERVER.Dialect.getQuotedName("name"));
        assertEquals("name", DBType.FIREBIRD.Dialect.getQuotedName("name"));

        Dialect mysql = DBType.MYSQL.Dialect;
        // Only MySQL wraps a sort column for GBK ordering, and only when asked to; Oracle returns
        // the name unchanged.
        assertEquals("convert(NAME using gbk)", mysql.getSortConvert("NAME", true));
        assertEquals("NAME", mysql.getSortConvert("NAME", false));
        assertEquals("NAME", DBType.ORACLE.Dialect.getSortConvert("NAME", true));
    }

    @Test
    public void conditionText() {
        // 值不进入 SQL 文本：引号、数字都只占一个占位符
        assertEquals("NAME IN (?,?)", SqlOperator.In.toSql("NAME", Arrays.asList("a'b", 2)));
        assertEquals("NAME IN (?,?)", SqlOperator.In.toSql("NAME", new String[]{"a", "b"}));
        assertEquals("NAME NOT IN (?,?)", SqlOperator.NotIn.toSql("NAME", Arrays.asList("a", "b")));
        assertEquals("ID NOT IN (?,?)", SqlOperator.NotIn.toSql("ID", "(?,?)"));
        assertEquals("AGE >= 3", SqlOperator.GreatEqual.toSql("AGE", 3));
        assertEquals("NAME IS NOT NULL", SqlOperator.IsNotNull.toSql("NAME", null));
        assertEquals("AND", SqlLogic.And.toSql());
    }
}
