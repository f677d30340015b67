/*
 * Converts only the first row of a result set into a JSON object keyed by lower-cased column
 * labels; later rows are never read, and a null or empty result set yields an empty object rather
 * than null.
 */
package com.talroto.orm.executer.resultset;

import com.alibaba.fastjson.JSONObject;
import com.talroto.orm.executer.ResultSetHandler;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * 用于将ResultSet转换成JSonObject 的处理器。
 * 只转换第一条数据。
 */
public class JsonObjectHandler implements ResultSetHandler<JSONObject> {

    @Override
    public JSONObject handle(ResultSet rs) throws SQLException {
        JSONObject jsonObj = new JSONObject();

        if (rs != null && rs.next()) {
            ResultSetMetaData meta = rs.getMetaData();
            int colCount = meta.getColumnCount();
            String name;
            int type;
            Object value;

            for (int i = 1; i <= colCount; i++) {
                // Columns whose labels differ only in case share one key, and the last of them
                // wins.
                name = meta.getColumnLabel(i).toLowerCase();
                type = meta.getColumnType(i);

                // DATE类型的列以Timestamp取值，其余列直接取对象
                if (type == java.sql.Types.DATE) {
                    value = rs.getTimestamp(i);
                } else {
                    value = rs.getObject(i);
                }

                jsonObj.put(name, value);
            }
        }

        return jsonObj;
    }

}
