/*
 * Passes the result set back unchanged, leaving reading and closing it to the caller.
 */
package com.talroto.orm.executer.resultset;

import com.talroto.orm.executer.ResultSetHandler;

import java.sql.ResultSet;

/**
 * 默认的ResultSet处理器，其处理逻辑返回ResultSet本身
 */
public class DefaultResultSetHandler implements ResultSetHandler<ResultSet> {

    /**
     * 默认实现返回ResultSet本身
     * @param result data
     * @return result本身
     */
    @Override
    public ResultSet handle(ResultSet result) {
        return result;
    }
}
