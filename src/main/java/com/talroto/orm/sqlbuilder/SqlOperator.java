package com.talroto.orm.sqlbuilder;

import java.util.Collection;

public enum SqlOperator implements Operator {
    Equal("="), NotEqual("<>"), Great(">"), GreatEqual(">="), Less("<"), LessEqual("<="),

    IsNull("IS NULL") {
        @Override
        public String toSql(String field, Object value) {
            return field + " " + this.toSql();
        }
    }, IsNotNull("IS NOT NULL") {
        @Override
        public String toSql(String field, Object value) {
            return field + " " + this.toSql();
        }
    }, In("IN") {
        @Override
        public String toSql(String field, Object value) {
            StringBuffer rs = new StringBuffer(field);
            rs.append(" (").append(this.toSql());
            if (value instanceof Collection) {
                for (Object o : ((Collection) value)) {
                    if (o instanceof String) {
                        rs.append("'").append(o).append("',");
                    }
                }
            } else if (value.getClass().isArray()) {

            }

            return rs.toString();
        }
    }, NotIn("NOT IN"), Like("LIKE"), NotLike("NOT LIKE"),;

    private final String operateName;

    SqlOperator(String operateName) {
        this.operateName = operateName;
    }

    @Override
    public String toSql() {
        return operateName;
    }

    @Override
    public String toSql(String field, Object value) {
        return field + " " + this.toSql() + " " + (value == null ? "" : value.toString());
    }
}
