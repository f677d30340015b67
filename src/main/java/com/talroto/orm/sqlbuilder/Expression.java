/*
 * Exposes a name, a value and an Operator: the parts of one filter condition.
 */
package com.talroto.orm.sqlbuilder;

public interface Expression {

    Object getValue();

    Operator getOperator();

    String getName();
}
