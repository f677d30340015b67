package com.talroto.orm.Dialect;

import com.talroto.orm.sqlbuilder.mapped.EquationDirective;

public class SqlServerDialect extends Dialect {
    @Override
    public void getForPage(int pageIndex, int pageSize, StringBuilder beforeSql, EquationDirective p) {
        String sql = beforeSql.toString();

        // Finds the first "select"; the row number column goes straight after it, so the query
        // must begin with a select and have an id column.
        int fieldIndex = sql.toLowerCase().indexOf("select");
        beforeSql.insert(fieldIndex + 7, "row_number() over(order by id) as rownumber,");
        // The top placeholder now comes before every existing placeholder, so its value goes at
        // index 0.
        beforeSql.insert(0, "select top (?) * from (");
        beforeSql.append(") tempTable where rownumber > ? order by rownumber");

        // Page size is inserted at the front to match "top (?)"; the lower bound is appended last to
        // match the trailing "rownumber > ?".
        p.getParams().add(0, pageSize);
        p.getParams().add((pageIndex - 1) * pageSize);
    }

    @Override
    public String getQuotedName(String name) {
        return '[' + name + ']';
    }
}
