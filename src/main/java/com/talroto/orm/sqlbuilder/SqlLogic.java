/*
 * Condition joiners; toSql upper-cases the constant name, so And gives AND.
 */
package com.talroto.orm.sqlbuilder;

public enum SqlLogic implements SqlLang {
    And, Or;

    @Override
    public String toSql() {
        return name().toUpperCase();
    }
}
