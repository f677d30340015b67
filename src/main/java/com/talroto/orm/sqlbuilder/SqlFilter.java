/*
 * Groups conditions under one logic, AND by default: a list of plain Expressions plus nested
 * SqlFilters, which allows trees such as a AND (b OR c). Both lists start empty and are only
 * appended to.
 */
package com.talroto.orm.sqlbuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SqlFilter implements Serializable {
    private SqlLogic sqlLogic;
    private List<Expression> expressions = new ArrayList<Expression>();
    private List<SqlFilter> subFilters = new ArrayList<SqlFilter>();

    public SqlFilter() {
        sqlLogic = SqlLogic.And;
    }

    public SqlFilter(SqlLogic sqlLogic) {
        this.sqlLogic = sqlLogic;
    }

    public void addFilter(Expression expression) {
        expressions.add(expression);
    }

    public void addFilter(SqlFilter sqlFilter) {
        subFilters.add(sqlFilter);
    }

}
