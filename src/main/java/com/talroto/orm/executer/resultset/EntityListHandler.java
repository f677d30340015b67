/*
 * Builds one bean per row: the bean type is instantiated reflectively, and each mapped column is
 * read with DBHelper according to the property's type and passed to its setter.
 */
package com.talroto.orm.executer.resultset;

import com.talroto.orm.executer.utilities.DBHelper;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * 对ResultSet处理，映射成实体列表。
 * <p>
 * 列名（或别名）与实体属性名忽略大小写匹配，通过属性的写方法为实体赋值。
 * </p>
 */
public class EntityListHandler<T> extends AbstractListHandler<T> {

    /**
     * 使用实体类型创建ResultSetHandler
     *
     * @param type 实体类型
     */
    public EntityListHandler(Class<T> type) {
        super(type);
    }


    /**
     * 将当前数据转换成bean对象
     *
     * @param rs 数据集
     * @return 当前游标指向的数据的实体
     * @throws SQLException 数据处理失败
     */
    @Override
    public T handleRows(ResultSet rs) throws SQLException {

        // newInstance needs an accessible no-argument constructor; any failure in this block, from
        // a setter or a type mismatch alike, is rethrown as SQLException carrying only the
        // message.
        try {
            //创建实体, getType指实体对应的类
            T bean = getType().newInstance();
            Class<?> type;
            Object value;

            for (Map.Entry<Integer, PropertyDescriptor> entry : getPropertyMap().entrySet()) {
                type = entry.getValue().getPropertyType();
                value = DBHelper.getDBValue(rs, entry.getKey(), type);

                // Only null values are skipped, leaving the property's default; the primitive
                // getters in DBHelper return 0 or false for SQL NULL, and that value is still
                // written.
                if (value != null) {
                    entry.getValue().getWriteMethod().invoke(bean, value);
                }
            }

            return bean;
        } catch (Exception e) {
            throw new SQLException("实体创建失败: " + e.getMessage());
        }
    }
}
