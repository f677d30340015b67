/*
 * Holds the mapping of one entity: its table name, its fields keyed by a string, and the fields
 * that form the primary key, kept as a list so a key may span several fields.
 */
package com.talroto.orm.sqlbuilder;

import java.util.List;
import java.util.Map;

/**
 * 实体的表名、字段及主键字段
 */
public class ModelInfo {
    private String tableName;
    private Map<String, FieldInfo> fields;
    private List<FieldInfo> primaryFields;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Map<String, FieldInfo> getFields() {
        return fields;
    }

    public void setFields(Map<String, FieldInfo> fields) {
        this.fields = fields;
    }

    public List<FieldInfo> getPrimaryFields() {
        return primaryFields;
    }

    public void setPrimaryFields(List<FieldInfo> primaryFields) {
        this.primaryFields = primaryFields;
    }
}
