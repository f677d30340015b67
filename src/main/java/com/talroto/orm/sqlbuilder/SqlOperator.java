/*
 * Comparison operators that each hold their SQL keyword and render a condition from a column name
 * and a value. By default the value's text follows the keyword. IsNull and IsNotNull ignore the
 * value. In and NotIn use listSql to build a parenthesised list of placeholders.
 */
package com.talroto.orm.sqlbuilder;

import java.util.Arrays;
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
            return listSql(field, this.toSql(), value);
        }
    }, NotIn("NOT IN") {
        @Override
        public String toSql(String field, Object value) {
            // 与 IN 同样展开占位符，只换关键字
            return listSql(field, this.toSql(), value);
        }
    }, Like("LIKE"), NotLike("NOT LIKE"),;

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
        // Example: Equal with AGE and ? gives AGE = ?. A null value leaves a trailing space: AGE =
        // .
        return field + " " + this.toSql() + " " + (value == null ? "" : value.toString());
    }

    /**
     * Example: In with a three-element list gives NAME IN (?,?,?). An empty collection gives NAME
     * IN (), because only a trailing comma is trimmed.
     */
    private static String listSql(String field, String keyword, Object value) {
        StringBuffer sql = new StringBuffer(field);
        sql.append(" ").append(keyword).append(" (");
        if (value instanceof Collection) {
            // 每个元素一个占位符，值由调用方按顺序绑定
            for (Object o : ((Collection) value)) {
                sql.append("?,");
            }
        } else if (value.getClass().isArray()) {
            // An array is wrapped as a list and rendered the same way. The cast needs an object
            // array, so an int[] throws ClassCastException.
            return listSql(field, keyword, Arrays.asList((Object[]) value));
        } else {
            // 文本原样作右侧，如 "(?,?)"
            return field + " " + keyword + " " + value;
        }
        if (sql.charAt(sql.length() - 1) == ',') {
            sql.setLength(sql.length() - 1);
        }
        return sql.append(")").toString();
    }
}
