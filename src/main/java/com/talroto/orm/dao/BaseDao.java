/*
 * Contract for a DAO bound to one BaseEntity type. Callers choose the SQL executor by config
 * prefix or by instance. They run mapped SQL by id into JSON, entity lists, one entity or a
 * scalar, with optional paging and ordering. They also insert, update and delete by entity or by
 * id.
 */
package com.talroto.orm.dao;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talroto.orm.executer.SqlExecutor;
import com.talroto.orm.model.BaseEntity;
import com.talroto.orm.sqlbuilder.OrderSet;
import com.talroto.orm.sqlbuilder.PageSet;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface BaseDao<T extends BaseEntity> {

    Class<T> getEntityClass();

    SqlExecutor getCurrentExecutor();

    Map<String, SqlExecutor> getExecutors();

    /**
     * Each selector returns a Dao, so a call such as use(prefix).getEntityList(...) can be
     * chained.
     */
    Dao<T> use(String configPrefix);

    Dao<T> use(SqlExecutor executor);

    Dao<T> useDefault();

    /**
     * The two-argument overloads in Dao pass null for pageSet and orderSet, meaning no paging and
     * no ordering.
     */
    JSONArray getJSONArray(String sqlId, Map<String, Object> p, PageSet pageSet, OrderSet orderSet) throws Exception;

    JSONArray getJSONArray(String sqlId, Map<String, Object> p) throws Exception;

    JSONObject getJSONObject(String sqlId, Map<String, Object> p) throws Exception;

    List<T> getEntityList(String sqlId, Map<String, Object> p, PageSet pageSet, OrderSet orderSet) throws Exception;

    List<T> getEntityList(String sqlId, Map<String, Object> p) throws Exception;

    T getEntity(String sqlId, Map<String, Object> p) throws Exception;

    <E> E getScalar(String sqlId, Map<String, Object> p, Class<E> clz) throws SQLException;

    T getEntityByID(Object id) throws Exception;

    int execute(String sqlId, Map<String, Object> p) throws Exception;

    int update(T baseEntity) throws Exception;

    int update(List<T> entities) throws Exception;

    int insert(List<T> entities) throws Exception;

    int insert(T baseEntity) throws Exception;

    int delete(Object id) throws Exception;

    int delete(Object[] ids) throws Exception;

}
