/*
 * Pages a query by appending a Firebird ROWS range with 1-based inclusive bounds, so page 2 of
 * size 10 binds 11 and 20.
 */
package com.talroto.orm.Dialect;

import com.talroto.orm.sqlbuilder.mapped.EquationDirective;

public class FirebirdDialect extends Dialect
{
    @Override
    public void getForPage(int pageIndex, int pageSize, StringBuilder beforeSql, EquationDirective p) {
        beforeSql.append(" rows ? to ?");
        p.getParams().add((pageIndex - 1) * pageSize + 1);
        p.getParams().add(pageIndex * pageSize);
    }
}
