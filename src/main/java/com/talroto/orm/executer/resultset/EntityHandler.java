/*
 * Maps a result set to a single bean by running an EntityListHandler over the rows and keeping the
 * first bean, or null when there are no rows.
 */
package com.talroto.orm.executer.resultset;

import com.talroto.orm.executer.ResultSetHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * 对ResultSet处理，映射成实体。
 * <p>
 * 借助{@link EntityListHandler}完成映射，只返回第一条数据对应的实体，没有数据时返回null。
 * </p>
 */
public class EntityHandler<T> implements ResultSetHandler<T> {

    private final Class<T> type;

    /**
     * Create an EntityHandler for a Java beans <code>type</code>.
     */
    public EntityHandler(Class<T> type) {
        this.type = type;
    }

    /**
     * @see com.talroto.orm.executer.ResultSetHandler#handle(ResultSet)
     */
    @Override
    public T handle(ResultSet rs) throws SQLException {
        // A new list handler is made on each call, and it converts every row even though only the
        // first bean is returned.
        List<T> beanList = new EntityListHandler<T>(type).handle(rs);

        if (beanList != null && beanList.size() > 0) {
            return beanList.get(0);
        }

        return null;
    }

}
