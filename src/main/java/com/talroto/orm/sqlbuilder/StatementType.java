package com.talroto.orm.sqlbuilder;

/**
 * SQL statement type
 */
public enum StatementType {
    /**
     * Kinds of SQL statement the builder distinguishes.
     */
    INSERT, DELETE, UPDATE, SELECT;
}
