/*
 * Holds one sort setting: the field to order by and whether the order is descending. The shorter
 * constructors default these to null and ascending. It also carries an isChineseField flag, which
 * is true by default and is not set by any constructor, only through its setter.
 */
package com.talroto.orm.sqlbuilder;

public class OrderSet {
    private String orderField;
    private boolean isDescended = false;
    private boolean isChineseField = true;

    public OrderSet() {
        this(null, false);
    }

    public OrderSet(String orderField) {
        this(orderField, false);
    }

    /**
     * Every constructor ends here, so isChineseField keeps its field initializer.
     */
    public OrderSet(String orderField, boolean isDescended) {
        this.orderField = orderField;
        this.isDescended = isDescended;
    }

    public String getOrderField() {
        return orderField;
    }

    public void setOrderField(String orderField) {
        this.orderField = orderField;

    }

    public boolean isDescended() {
        return isDescended;
    }

    public void setDescended(boolean isDescended) {
        this.isDescended = isDescended;
    }

    public boolean isChineseField() {
        return isChineseField;
    }

    public void setChineseField(boolean isChineseField) {
        this.isChineseField = isChineseField;
    }
}
