/*
 * Turns a JDBC result set into a list of beans by matching column labels to writable bean
 * properties once per result set and then letting a subclass build one object per row. handle
 * checks for a first row, introspects the bean type and stores the column-to-property map in a
 * field, and only then calls handleRows for each row, so subclasses can read getPropertyMap while
 * converting.
 */
package com.talroto.orm.executer.resultset;

import com.talroto.orm.executer.ResultSetHandler;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 抽象化ResultSet到List的转换功能
 * <p>
 * 逐条读取ResultSet，每读取一条数据后立即交给{@link #handleRows(ResultSet)}转换成bean对象并加入list中。
 */
public abstract class AbstractListHandler<T> implements ResultSetHandler<List<T>> {

    /**
     * 查询返回的列表元素的类型
     */
    private Class<T> type;

    /**
     * 每个列的映射，列索引（从1开始）为key，PropertyDescriptor为value
     */
    private Map<Integer, PropertyDescriptor> propertyMap;

    public AbstractListHandler(Class<T> type) {
        this.type = type;
    }

    public Class<T> getType() {
        return type;
    }

    public void setType(Class<T> type) {
        this.type = type;
    }

    /**
     * Null until handle has seen a non-empty result set, and rebuilt on each such call.
     */
    public Map<Integer, PropertyDescriptor> getPropertyMap() {
        return propertyMap;
    }

    @Override
    public List<T> handle(ResultSet rs) throws SQLException {
        List<T> beanList = new ArrayList<T>();

        // A null or empty result set returns an empty list without introspecting the type; the
        // first next() both tests for rows and moves onto the first one for the do-while below.
        if (rs != null && rs.next()) {
            try {
                BeanInfo beanInfo = Introspector.getBeanInfo(type);
                PropertyDescriptor[] propArray = beanInfo.getPropertyDescriptors();
                ResultSetMetaData meta = rs.getMetaData();
                // The map must exist before the loop, because handleRows reads it for every row.
                propertyMap = generatePropertyMap(meta, propArray);

                do {
                    beanList.add(handleRows(rs));
                } while (rs.next());
            } catch (IntrospectionException e) {
                // 内省出错
                throw new SQLException("实体创建失败: " + e.getMessage());
            }
        }

        return beanList;
    }

    /**
     * 将列属性进行映射。
     *
     * @param meta 元数据
     * @param propArray 类中属性信息
     * @return 列索引 -&gt; 属性的映射
     */
    public Map<Integer, PropertyDescriptor> generatePropertyMap(ResultSetMetaData meta, PropertyDescriptor[] propArray)
            throws SQLException {
        Map<Integer, PropertyDescriptor> propertyMap = new HashMap<Integer, PropertyDescriptor>();
        //获取列数，列计数起始从1开始。
        int cols = meta.getColumnCount();

        for (int c = 1; c <= cols; c++) {
            //获取字段名称/别名
            String columnName = meta.getColumnLabel(c);

            for (PropertyDescriptor prop : propArray) {

                // Matching ignores case and needs a setter, so label USERNAME fills property
                // userName but USER_NAME does not; the break keeps the first matching property,
                // and columns with no match stay out of the map.
                if (prop.getName().equalsIgnoreCase(columnName) && prop.getWriteMethod() != null) {
                    propertyMap.put(c, prop);
                    break;
                }
            }
        }

        return propertyMap;
    }

    /**
     * 处理一条数据
     *
     * @param rs 数据集
     * @return 当前游标指向的数据的实体
     * @throws SQLException
     */
    public abstract T handleRows(ResultSet rs) throws SQLException;
}
