/*
 * Builds an entity class's column mapping by reflection and caches it. getModelInfo walks the
 * class and then its superclasses. Each field that has a getter and setter on the class becomes a
 * FieldInfo, taking its column name, update flag and key flag from the Field annotation; key
 * fields are also collected in a list. getTableName supplies the table name. getCachedModelInfo
 * memoizes the result per class name unless setCacheEnabled has turned caching off.
 */
package com.talroto.orm.sqlbuilder;

import com.talroto.orm.sqlbuilder.annotated.Entity;
import com.talroto.orm.sqlbuilder.annotated.Field;
import com.talroto.util.StringUtil;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModelMetaData {

    private static boolean cacheEnabled = true;
    /**
     * Keyed by fully qualified class name. Entries are not removed when caching is later disabled.
     */
    private final static Map<String, ModelInfo> MODEL_INFO_MAP = new ConcurrentHashMap<String, ModelInfo>(50);

    public static ModelInfo getCachedModelInfo(Class<?> clazz) {
        if (cacheEnabled) {
            ModelInfo modelInfo = MODEL_INFO_MAP.get(clazz.getName());
            if (modelInfo == null) {
                modelInfo = getModelInfo(clazz);
                MODEL_INFO_MAP.put(clazz.getName(), modelInfo);
            }
            return modelInfo;
        }
        return getModelInfo(clazz);
    }
    public static ModelInfo getModelInfo(Class<?> clazz) {
        ModelInfo modelInfo = new ModelInfo();
        Map<String, FieldInfo> fieldInfoMap = new HashMap<String, FieldInfo>();
        List<FieldInfo> primaryFields = new ArrayList<FieldInfo>();
        FieldInfo fieldInfo = null;
        Class<?> curClass = clazz;
        // Subclass fields are visited first. A name already in fieldInfoMap is skipped, so a
        // subclass field hides a superclass field with the same name.
        while (curClass != Object.class) {
            for (java.lang.reflect.Field field : curClass.getDeclaredFields()) {
                fieldInfo = fieldInfoMap.get(field.getName());
                if (fieldInfo == null) {
                    Field fieldAnnotate = field.getAnnotation(Field.class);
                    PropertyDescriptor pd = null;
                    String columnName = field.getName();
                    try {
                        // The descriptor is built against clazz, not curClass, so inherited fields
                        // resolve through the accessors visible on the requested class. It needs a
                        // get or is reader and a set writer.
                        pd = new PropertyDescriptor(field.getName(), clazz);
                    } catch (IntrospectionException e) {
                        // 没有 getter/setter 的字段（如静态常量）不映射为列
                        continue;
                    }
                    fieldInfo = new FieldInfo(pd);
                    if (fieldAnnotate != null) {
                        if (!StringUtil.isEmpty(fieldAnnotate.value())) {
                            columnName = fieldAnnotate.value();
                        }
                        fieldInfo.setCanUpdate(fieldAnnotate.canUpdate());
                        fieldInfo.setPrimaryKey(fieldAnnotate.isPrimaryKey());
                    }
                    // Example: userName with no annotation maps to column USERNAME. With the
                    // annotation value user_name it maps to USER_NAME.
                    fieldInfo.setColumnName(columnName.toUpperCase());
                    fieldInfoMap.put(field.getName(), fieldInfo);
                    if (fieldInfo.isPrimaryKey()) {
                        primaryFields.add(fieldInfo);
                    }
                }
            }
            curClass = curClass.getSuperclass();
        }
        modelInfo.setFields(fieldInfoMap);
        modelInfo.setPrimaryFields(primaryFields);
        modelInfo.setTableName(getTableName(clazz));
        return modelInfo;
    }

    /**
     * Strips an is, get or set prefix, then lower-cases the first letter unless the second letter
     * is also upper-case. For example, getUserName gives userName, getURL stays URL, and isA gives
     * a. A bare get yields an empty string.
     */
    public static String method2Property(String methodName) {
        StringBuilder name = new StringBuilder(methodName);
        if (methodName.startsWith("is")) {
            name.delete(0, 2);
        } else if (methodName.startsWith("get") || methodName.startsWith("set")) {
            name.delete(0, 3);
        }

        if ((name.length() == 1) || ((name.length() > 1) && !Character.isUpperCase(name.charAt(1)))) {
            name.setCharAt(0, Character.toLowerCase(name.charAt(0)));
        }

        return name.toString();
    }

    /**
     * 获取表名
     */
    public static String getTableName(Class<?> clz) {
        String tableName = "";
        Entity ann = clz.getAnnotation(Entity.class);
        if (ann != null)
            tableName = ann.value();
        // Covers both a missing annotation and an empty annotation value. For example, OrderItem
        // without Entity becomes table ORDERITEM.
        if (tableName.length() == 0) {
            tableName = clz.getSimpleName();
        }
        return tableName.toUpperCase();
    }

    public static boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public static void setCacheEnabled(boolean useCache) {
        ModelMetaData.cacheEnabled = useCache;
    }
}
