/*
 * Pairs a bean PropertyDescriptor with how the property maps to a column: the column name, whether
 * it may be updated, and whether it belongs to the primary key. getValue and setValue call the
 * descriptor's getter and setter by reflection. Any failure in either call is rethrown as
 * IllegalStateException, naming the property.
 */
package com.talroto.orm.sqlbuilder;

import java.beans.PropertyDescriptor;

public class FieldInfo {
    private PropertyDescriptor field;
    private String columnName;
    /**
     * With these defaults, a property without a Field annotation is updatable and is not a key.
     */
    private boolean canUpdate = true;
    private boolean isPrimaryKey = false;
    public FieldInfo(PropertyDescriptor field) {
        this.field = field;
    }
    public String getName() {
        return field.getName();
    }

    /**
     * Null until setColumnName is called; ModelMetaData stores the name already upper-cased.
     */
    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public boolean isCanUpdate() {
        return canUpdate;
    }

    public void setCanUpdate(boolean canUpdate) {
        this.canUpdate = canUpdate;
    }

    public boolean isPrimaryKey() {
        return isPrimaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        isPrimaryKey = primaryKey;
    }

    public Object getValue(Object entity) {
        try {
            return field.getReadMethod().invoke(entity);
        } catch (Exception e) {
            // 取值失败不当作 null
            throw new IllegalStateException("Cannot read field " + getName(), e);
        }
    }

    public void setValue(Object entity,Object value) {
        try {
            field.getWriteMethod().invoke(entity,value);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write field " + getName(), e);
        }
    }
}
