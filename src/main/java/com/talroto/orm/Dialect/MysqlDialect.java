/*
 * Pages with a LIMIT offset,count clause (page 3, size 10 binds 20 and 10), quotes names in
 * backticks, and wraps a sort field flagged as Chinese in convert(... using gbk).
 */
package com.talroto.orm.Dialect;

import com.talroto.orm.sqlbuilder.mapped.EquationDirective;

public class MysqlDialect extends Dialect {
    @Override
    public void getForPage(int pageIndex, int pageSize, StringBuilder beforeSql, EquationDirective p) {
        beforeSql.append(" limit ?,?");
        p.getParams().add((pageIndex - 1) * pageSize);
        p.getParams().add(pageSize);
    }

    @Override
    public String getQuotedName(String name) {
        return '`' + name + '`';
    }

    @Override
    public String getSortConvert(String sortName, boolean isChineseField) {
        if (isChineseField) {
            return "convert(".concat(sortName).concat(" using gbk)");
        }
        return sortName;
    }
}
