/*
 * Reads one column of the current row of a result set, by index or by column label, with the JDBC
 * getter that fits a target Java type. Primitive types and their wrappers share a getter,
 * Timestamp and SQLXML have their own, and every other type, java.util.Date included, falls back
 * to getObject.
 */
package com.talroto.orm.executer.utilities;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Timestamp;

/**
 * 执行器的工具类，用于获取DB数据值
 *
 */
public final class DBHelper {

    /**
     * 从数据库中获取数据，传进来的类会根据类型进行取值。
     *
     * @param rs       数据集
     * @param index    所在索引
     * @param propType 属性类型
     */
    public static Object getDBValue(ResultSet rs, int index, Class<?> propType) throws SQLException {

        // For the primitive types and their wrappers, JDBC getters return 0 or false on SQL NULL,
        // so an Integer target receives 0 rather than null; the String, Timestamp, SQLXML and
        // getObject branches return null instead.
        if (propType.equals(String.class)) {
            return rs.getString(index);
        } else if (propType.equals(int.class) || propType.equals(Integer.class)) {
            return rs.getInt(index);
        } else if (propType.equals(boolean.class) || propType.equals(Boolean.class)) {
            return rs.getBoolean(index);
        } else if (propType.equals(long.class) || propType.equals(Long.class)) {
            return rs.getLong(index);
        } else if (propType.equals(double.class) || propType.equals(Double.class)) {
            return rs.getDouble(index);
        } else if (propType.equals(float.class) || propType.equals(Float.class)) {
            return rs.getFloat(index);
        } else if (propType.equals(short.class) || propType.equals(Short.class)) {
            return rs.getShort(index);
        } else if (propType.equals(byte.class) || propType.equals(Byte.class)) {
            return rs.getByte(index);
        } else if (propType.equals(Timestamp.class)) {
            return rs.getTimestamp(index);
        } else if (propType.equals(SQLXML.class)) {
            return rs.getSQLXML(index);
        } else {
            // No conversion happens here; the driver's default Java object for the column is
            // returned as is.
            return rs.getObject(index);
        }
    }

    /**
     * 从数据库中获取数据，传进来的类会根据类型进行取值。
     *
     * @param rs         数据集
     * @param columnName 所在列名称
     * @param propType   属性类型
     */
    public static Object getDBValue(ResultSet rs, String columnName, Class<?> propType) throws SQLException {

        // Mirrors the index overload branch for branch, looking the column up by label instead, so
        // the same target type gives the same getter and the same NULL behaviour either way.
        if (propType.equals(String.class)) {
            return rs.getString(columnName);
        } else if (propType.equals(int.class) || propType.equals(Integer.class)) {
            return rs.getInt(columnName);
        } else if (propType.equals(boolean.class) || propType.equals(Boolean.class)) {
            return rs.getBoolean(columnName);
        } else if (propType.equals(long.class) || propType.equals(Long.class)) {
            return rs.getLong(columnName);
        } else if (propType.equals(double.class) || propType.equals(Double.class)) {
            return rs.getDouble(columnName);
        } else if (propType.equals(float.class) || propType.equals(Float.class)) {
            return rs.getFloat(columnName);
        } else if (propType.equals(short.class) || propType.equals(Short.class)) {
            return rs.getShort(columnName);
        } else if (propType.equals(byte.class) || propType.equals(Byte.class)) {
            return rs.getByte(columnName);
        } else if (propType.equals(Timestamp.class)) {
            return rs.getTimestamp(columnName);
        } else if (propType.equals(SQLXML.class)) {
            return rs.getSQLXML(columnName);
        } else {
            return rs.getObject(columnName);
        }
    }
}
