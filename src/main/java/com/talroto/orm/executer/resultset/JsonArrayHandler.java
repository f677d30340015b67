/*
 * Converts every row of a result set into a JSON object keyed by lower-cased column labels and
 * collects the objects in a JSON array, which is empty when the result set is null or has no rows.
 */
package com.talroto.orm.executer.resultset;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talroto.orm.executer.ResultSetHandler;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * 用于将ResultSet转换成JSonArray 的处理器。
 * 返回的类型为 {@link JSONArray}
 *
 */
public class JsonArrayHandler implements ResultSetHandler<JSONArray> {

    @Override
    public JSONArray handle(ResultSet rs) throws SQLException {
        JSONArray array = new JSONArray();

        if (rs != null && rs.next()) {
            // Metadata and column count are read once, since they are the same for every row.
            ResultSetMetaData meta = rs.getMetaData();
            int colCount = meta.getColumnCount();
            JSONObject jsonObj;
            String name;
            int type;
            Object value;

            do {
                jsonObj = new JSONObject();

                for (int i = 1; i <= colCount; i++) {
                    // Lower-casing makes labels such as USER_ID and user_id the same key, so a
                    // later column with that label overwrites the earlier one in the object.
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

                array.add(jsonObj);
            } while (rs.next());
        }

        return array;
    }
}
