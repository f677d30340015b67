/*
 * Pages by wrapping the query in a ROWNUM subquery that binds the upper bound first and then the
 * exclusive lower bound (page 3, size 10: 30, then 20), and quotes names upper-cased in double
 * quotes.
 */
package com.talroto.orm.Dialect;

import com.talroto.orm.sqlbuilder.mapped.EquationDirective;

public class KingBaseDialect extends Dialect
{
    @Override
    public void getForPage(int pageIndex, int pageSize, StringBuilder beforeSql, EquationDirective p) {
        beforeSql.insert(0, "SELECT * FROM ( SELECT R_.*, ROWNUM RN_ FROM ( ");
        beforeSql.append(" ) R_ WHERE ROWNUM <= ?) TMPTB_ WHERE TMPTB_.RN_ > ?");
        p.getParams().add(pageIndex * pageSize);
        p.getParams().add((pageIndex - 1) * pageSize);
    }

    @Override
    public String getQuotedName(String name) {
        return '"' + name.toUpperCase() + '"';
    }
}
