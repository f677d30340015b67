package com.talroto.orm.sqlbuilder;

/**
 * A SQL keyword that can also render a whole condition from a column name and a value.
 */
public interface Operator extends SqlLang {

    String toSql(String name, Object value);
}
