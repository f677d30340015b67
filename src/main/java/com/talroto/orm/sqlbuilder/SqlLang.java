/*
 * Anything that renders itself as a SQL text fragment.
 */
package com.talroto.orm.sqlbuilder;

public interface SqlLang {

    public String toSql();
}
