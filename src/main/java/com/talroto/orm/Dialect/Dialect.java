/*
 * Abstract SQL dialect: subclasses must add paging to a query, while name quoting and sort
 * conversion return their input unchanged unless overridden.
 */
package com.talroto.orm.Dialect;

import com.talroto.orm.sqlbuilder.mapped.EquationDirective;

public abstract class Dialect {
    public abstract void getForPage(int pageIndex, int pageSize, StringBuilder beforeSql, EquationDirective p);

    public String getQuotedName(String name) {
        return name;
    }

    public String getSortConvert(String sortName, boolean isChineseField) {
        return sortName;
    }
}
