/*
 * Implements the entity DAO by running SQL through the current SqlExecutor. The SQL is either
 * resolved by id from MappingConfigurer or built from cached ModelMetaData. Every query method
 * goes through getQuerySql. It renders the mapped SQL with the shared directive p, optionally
 * counts rows into the PageSet, then appends ORDER BY and dialect paging. The caller then binds
 * p's parameter list when it is not empty. Both p and currentExecutor are instance fields shared
 * by every call on one Dao, so each call reads the state that the previous steps of that same call
 * left there.
 */
package com.talroto.orm.dao;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talroto.orm.executer.SqlExecutor;
import com.talroto.orm.executer.SqlExecutorFactory;
import com.talroto.orm.executer.resultset.EntityHandler;
import com.talroto.orm.executer.resultset.EntityListHandler;
import com.talroto.orm.executer.resultset.JsonArrayHandler;
import com.talroto.orm.executer.resultset.JsonObjectHandler;
import com.talroto.orm.executer.resultset.ScalarHandler;
import com.talroto.orm.executer.statement.DefaultStatementHandler;
import com.talroto.orm.model.BaseEntity;
import com.talroto.orm.sqlbuilder.FieldInfo;
import com.talroto.orm.sqlbuilder.ModelInfo;
import com.talroto.orm.sqlbuilder.ModelMetaData;
import com.talroto.orm.sqlbuilder.OrderSet;
import com.talroto.orm.sqlbuilder.PageSet;
import com.talroto.orm.sqlbuilder.mapped.EquationDirective;
import com.talroto.orm.sqlbuilder.mapped.MappingConfigurer;

import java.lang.reflect.ParameterizedType;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 抽象元数据 DAO 类
 */
public abstract class Dao<T extends BaseEntity> implements BaseDao<T> {

    /**
     * Appended to a query's sql id to find its optional dedicated count query, for example
     * "listUsers" becomes "listUsersCount".
     */
    public static final String SQL_COUNT_SUFFIX = "Count";
    /**
     * Config prefix of the default data source, used by the no-arg constructor and by useDefault.
     */
    public static final String DEFAULT_PREFIX = "jcdp.db";
    /**
     * Accepted ORDER BY text is one or more comma-separated identifiers, each optionally
     * dot-qualified, starting with a letter or underscore and then letters, digits, underscore or
     * $. Anything else fails in getQuerySql, for example "name desc", "len(name)" or quoted names.
     * Sort direction comes only from OrderSet.isDescended.
     */
    private static final Pattern ORDER_FIELD_PATTERN = Pattern.compile(
            "[\\p{L}_][\\p{L}\\p{N}_$]*(\\.[\\p{L}_][\\p{L}\\p{N}_$]*)*(\\s*,\\s*[\\p{L}_][\\p{L}\\p{N}_$]*(\\.[\\p{L}_][\\p{L}\\p{N}_$]*)*)*");
    /**
     * Executor that every query and update runs on; only the use methods change it.
     */
    private SqlExecutor currentExecutor;
    /**
     * Executors already obtained, keyed by config prefix, plus "_TMP" for one passed in directly;
     * use(String) reuses these instead of asking the factory again.
     */
    private Map<String, SqlExecutor> executors;
    /**
     * Entity class resolved once in the constructor; used for result mapping and for the id-based
     * methods.
     */
    private Class<T> entityClass;
    /**
     * Shared across all calls: templates receive it as "p", and its parameter list is then used as
     * the bind values for the rendered SQL.
     */
    private EquationDirective p = new EquationDirective();

    /**
     * Binds to the default data source prefix.
     */
    @SuppressWarnings("unchecked")
    public Dao() {
        this(DEFAULT_PREFIX);
    }

    /**
     * Resolves the executor for configPrefix, then reads T from the generic superclass. This works
     * when the runtime class directly extends Dao with a concrete type argument; otherwise the
     * ParameterizedType or Class cast throws.
     */
    @SuppressWarnings("unchecked")
    public Dao(String configPrefix) {
        // Must be created before use(), which reads and fills this map.
        executors = new HashMap<>();
        use(configPrefix);
        //支持泛型
        entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /**
     * 获取Dao中的泛型
     *
     * @return Class<T>
     */
    @Override
    public Class<T> getEntityClass() {
        return entityClass;
    }

    @Override
    public SqlExecutor getCurrentExecutor() {
        return currentExecutor;
    }

    @Override
    public Map<String, SqlExecutor> getExecutors() {
        // Returns the live map, so changes made by a caller affect later use() calls.
        return executors;
    }

    /**
     * 切换指定的数据源
     *
     * @param configPrefix 配置前缀
     * @return Dao<T>
     */
    @Override
    public Dao<T> use(String configPrefix) {
        // The first use of a prefix asks the factory and caches the result; later uses of the same
        // prefix reuse that executor.
        if (!executors.containsKey(configPrefix)) {
            currentExecutor = SqlExecutorFactory.getSqlExecutor(configPrefix);
            executors.put(configPrefix, currentExecutor);
        } else {
            currentExecutor = executors.get(configPrefix);
        }
        return this;
    }

    /**
     * 切换到指定的执行器
     *
     * @param executor 连接池执行器
     * @return Dao<T>
     */
    @Override
    public Dao<T> use(SqlExecutor executor) {
        // Becomes current immediately, whether or not it is also cached under some prefix.
        currentExecutor = executor;

        // Drops every cached executor that reports closed, so a later use(String) for that prefix
        // gets a fresh one from the factory; "_TMP" is then overwritten with the new executor.
        executors.keySet().removeIf(key -> executors.get(key).isClosed());
        executors.put("_TMP", executor);

        return this;
    }

    /**
     * 切回到默认执行器
     *
     * @return Dao<T>
     */
    @Override
    public Dao<T> useDefault() {
        return use(DEFAULT_PREFIX);
    }

    /**
     * 根据Xml执行SQL写在，并获得JSONArray
     *
     * @param sqlId   sql语句在xml文件的ID
     * @param map     参数
     * @param pageSet 是否分页
     * @return JSONArray
     * @throws Exception Exception
     */
    @Override
    public JSONArray getJSONArray(String sqlId, Map<String, Object> map, PageSet pageSet, OrderSet orderSet) throws Exception {
        // Null here means either nothing is mapped for sqlId or, with paging, the count was zero;
        // both cases return an empty array.
        String sql = getQuerySql(sqlId, map, pageSet, orderSet);
        if (sql != null) {
            JsonArrayHandler resultHandler = new JsonArrayHandler();
            // Parameters left in p by getQuerySql decide between a prepared statement and plain
            // SQL.
            if (p.getParams().size() > 0) {
                return currentExecutor.query(new DefaultStatementHandler(sql, p.getParams().toArray()), resultHandler);
            }
            return currentExecutor.query(sql, resultHandler);
        }
        return new JSONArray();
    }

    /**
     * 根据Xml执行SQL写在，并获得JSONArray
     *
     * @param sqlId sql语句在xml文件的ID
     * @param map   参数
     * @return JSONArray
     * @throws Exception Exception
     */
    @Override
    public JSONArray getJSONArray(String sqlId, Map<String, Object> map) throws Exception {
        return this.getJSONArray(sqlId, map, null, null);
    }

    /**
     * 根据Xml执行SQL写在，并获得JSONObject
     *
     * @param sqlId sql语句在xml文件的ID
     * @param map   参数
     * @return JSONObject
     * @throws Exception Exception
     */
    @Override
    public JSONObject getJSONObject(String sqlId, Map<String, Object> map) throws Exception {
        String sql = getQuerySql(sqlId, map, null, null);
        // 没有映射的 SQL 时返回 null，不交给执行器
        if (sql == null) {
            return null;
        }
        JsonObjectHandler resultHandler = new JsonObjectHandler();
        if (p.getParams().size() > 0) {
            return currentExecutor.query(new DefaultStatementHandler(sql, p.getParams().toArray()), resultHandler);
        }
        return currentExecutor.query(sql, resultHandler);
    }

    /**
     * 获取实体类列表
     *
     * @param sqlId    sql语句在xml文件的ID
     * @param map      参数
     * @param pageSet  是否分页
     * @param orderSet 排序字段
     * @return List<T>
     * @throws Exception Exception
     */
    @Override
    public List<T> getEntityList(String sqlId, Map<String, Object> map, PageSet pageSet, OrderSet orderSet) throws Exception {
        // Unlike getJSONArray, no mapped SQL or an empty page returns null rather than an empty
        // list.
        String sql = getQuerySql(sqlId, map, pageSet, orderSet);

        if (sql != null) {
            EntityListHandler<T> resultHandler = new EntityListHandler<>(getEntityClass());
            if (p.getParams().size() > 0) {
                return currentExecutor.query(new DefaultStatementHandler(sql, p.getParams().toArray()), resultHandler);
            } else {
                return currentExecutor.query(sql, resultHandler);
            }
        }
        return null;
    }

    /**
     * 获取实体类列表
     *
     * @param sqlId sql语句在xml文件的ID
     * @param map   参数
     * @return List<T>
     * @throws Exception Exception
     */
    @Override
    public List<T> getEntityList(String sqlId, Map<String, Object> map) throws Exception {
        return getEntityList(sqlId, map, null, null);
    }

    /**
     * 获取一个实体类
     *
     * @param sqlId sql语句在xml文件的ID
     * @param map   参数
     * @return T
     * @throws Exception Exception
     */
    @Override
    public T getEntity(String sqlId, Map<String, Object> map) throws Exception {
        String sql = getQuerySql(sqlId, map, null, null);
        // Also null when nothing is mapped for sqlId; no query runs.
        if (sql == null) {
            return null;
        }
        EntityHandler<T> resultHandler = new EntityHandler<>(getEntityClass());
        if (p.getParams().size() > 0) {
            return currentExecutor.query(new DefaultStatementHandler(sql, p.getParams().toArray()), resultHandler);
        }
        return currentExecutor.query(sql, resultHandler);
    }

    /**
     * 获取单列结果
     *
     * @param sqlId sql语句在xml文件的ID
     * @param map   参数
     * @return E
     */
    @Override
    public <E> E getScalar(String sqlId, Map<String, Object> map, Class<E> clz) throws SQLException {
        String sql = getQuerySql(sqlId, map, null, null);
        // Null when nothing is mapped for sqlId, whatever clz is.
        if (sql == null) {
            return null;
        }
        ScalarHandler<E> resultHandler = new ScalarHandler<E>(clz);
        if (p.getParams().size() > 0) {
            return currentExecutor.query(new DefaultStatementHandler(sql, p.getParams().toArray()), resultHandler);
        } else {
            return currentExecutor.query(sql, resultHandler);
        }
    }

    /**
     * Returns the final SQL text and leaves in p exactly the bind values it needs, in placeholder
     * order. The steps run in order: render the mapped SQL, count and record the total if paging,
     * append ORDER BY, then let the dialect add paging. Paging comes last so that SQL Server and
     * Oracle-style dialects can wrap the ordered query.
     */
    private String getQuerySql(String sqlId, Map<String, Object> map, PageSet pageSet, OrderSet orderSet) throws SQLException {
        // Holds a copy of the main query's parameters while the count query is rendered and run.
        List<Object> args = new ArrayList<>();

        // A caller's non-null map is modified in place, because the "p" and "dialect" keys are put
        // into it.
        if (map == null) {
            map = new HashMap<>();
        }
        p.setData(map);

        // Templates reach the directive under "p"; the "dialect" entry carries the DbType name, so
        // one mapping can branch per database.
        map.put("p", p);

        //加入方言的参数
        map.put("dialect", getCurrentExecutor().getDbType().name());
        StringBuilder sql = new StringBuilder(MappingConfigurer.getSql(sqlId, map));    //获取自定义的sql

        // An empty rendering means no SQL exists for this id, and paging and ordering are skipped.
        if (sql.length() == 0) {
            return null;
        }

        if (pageSet != null) {
            // The count query is rendered through the same p, so the main query's parameters are
            // saved first.
            args.addAll(p.getParams());
            p.setData(map);
            String countSql = MappingConfigurer.getSql(sqlId + SQL_COUNT_SUFFIX, map);
            if (countSql.length() == 0) {
                // Without a dedicated count query, the main SQL is wrapped, for example "SELECT *
                // FROM T WHERE A = ?" becomes "SELECT COUNT(*) FROM (SELECT * FROM T WHERE A = ?)
                // TMP_", so it needs the main parameters re-added.
                countSql = "SELECT COUNT(*) FROM (" + sql + ") TMP_";
                p.getParams().addAll(args);
            }
            Integer count;
            if (p.getParams().size() > 0) {
                count = currentExecutor.query(new DefaultStatementHandler(countSql, p.getParams().toArray()), new ScalarHandler<Integer>(Integer.class));
            } else {
                count = currentExecutor.query(countSql, new ScalarHandler<Integer>(Integer.class));
            }
            // A null count is treated as 0, which records 0 on the PageSet and returns null below.
            if (count == null) {
                count = 0;
            }
            // The total is recorded before the zero check, so callers see 0 on an empty result.
            pageSet.setRecordCount(count);
            if (count <= 0) {
                return null;
            }

            // Resets p to exactly the main query's parameters so the returned SQL binds correctly
            // after the count.
            p.getParams().clear();
            p.getParams().addAll(args);
        }

        if (orderSet != null && orderSet.getOrderField() != null) {
            // The trimmed, upper-cased form is both validated and emitted, so "user.name" gives
            // ORDER BY USER.NAME, or convert(USER.NAME using gbk) on MySQL for a Chinese field.
            String orderField = orderSet.getOrderField().trim().toUpperCase();
            if (!ORDER_FIELD_PATTERN.matcher(orderField).matches()) {
                // Throws before ordering or paging is applied; with paging, the count query has
                // already run by this point.
                throw new SQLException("Invalid order field: " + orderSet.getOrderField());
            }
            sql.append(" ORDER BY ").append(currentExecutor.getDbType().Dialect.getSortConvert(orderField, orderSet.isChineseField()));
            if (orderSet.isDescended()) {
                sql.append(" DESC");
            }
        }
        if (pageSet != null) {
            // The dialect appends, prepends or wraps text and adds its page values to p; for
            // example, MySQL page 2 of size 20 appends " limit ?,?" and binds 20, 20 after the
            // query's own parameters.
            currentExecutor.getDbType().Dialect.getForPage(pageSet.getPageIndex(), pageSet.getPageSize(), sql, p);
        }

        return sql.toString();
    }

    /**
     * 根据Xml执行INSERT, UPDATE, DELETE
     *
     * @param sqlId sql语句在xml文件的ID
     * @param map   参数
     * @return int
     * @throws Exception Exception
     */
    @Override
    @Transactional
    public int execute(String sqlId, Map<String, Object> map) throws Exception {
        // Renders the mapped SQL the same way queries do, with "p" and "dialect" put into the map,
        // but with no paging or ordering, and runs it as an update.
        if (map == null) {
            map = new HashMap<>();
        }
        p.setData(map);

        map.put("p", p);

        //加入方言的参数
        map.put("dialect", getCurrentExecutor().getDbType().name());

        String sql = MappingConfigurer.getSql(sqlId, map);
        if (p.getParams().size() > 0) {
            DefaultStatementHandler handler = new DefaultStatementHandler();
            // If the first collected parameter is a Collection, only that collection is given to
            // the handler and any later parameters are not; otherwise all parameters go as one
            // array.
            Object args = p.getParams().get(0);
            if (args instanceof Collection) {
                handler.setParams(args);
            } else {
                handler.setParams(p.getParams().toArray());
            }
            handler.setSql(sql);
            return currentExecutor.update(handler);
        } else {
            return currentExecutor.update(sql);
        }
    }

    /**
     * Builds UPDATE table SET col = ?, ... WHERE key = ? AND ... from cached metadata. It sets
     * only updatable fields whose value is non-null, so null fields keep their stored value. For
     * fields name and age, with age null and key id, the SQL is "UPDATE T SET name = ? WHERE id =
     * ?", bound as name, then id.
     */
    @Override
    @Transactional
    public int update(T entity) throws Exception {
        StringBuilder sql = new StringBuilder("UPDATE ");
        List<Object> values = new ArrayList<>();
        Object value;
        ModelInfo modelInfo = ModelMetaData.getCachedModelInfo(entity.getClass());
        sql.append(modelInfo.getTableName());
        sql.append(" SET ");
        for (FieldInfo f : modelInfo.getFields().values()) {
            if (f.isCanUpdate()) {
                value = f.getValue(entity);
                if (value != null) {
                    sql.append(f.getColumnName());
                    sql.append(" = ?, ");
                    values.add(value);
                }
            }
        }
        // Removes the ", " left after the last SET column.
        sql.setLength(sql.length() - 2);

        sql.append(" WHERE ");
        for (FieldInfo f : modelInfo.getPrimaryFields()) {
            sql.append(f.getColumnName());
            sql.append(" = ? AND ");
            values.add(f.getValue(entity));
        }
        // Removes the trailing " AND " after the last key column.
        sql.setLength(sql.length() - 5);
        DefaultStatementHandler statementHandler = new DefaultStatementHandler(sql.toString(), values.toArray());
        return currentExecutor.update(statementHandler);
    }

    @Override
    @Transactional
    public int update(List<T> entities) throws Exception {
        // A null or empty list returns -1 without touching the database.
        if (entities == null || entities.size() == 0) {
            return -1;
        }
        StringBuilder sql = new StringBuilder("UPDATE ");
        List<Object[]> params = new ArrayList<>();
        // Metadata comes from the first entity, and every entity is read using that field list.
        ModelInfo modelInfo = ModelMetaData.getCachedModelInfo(entities.get(0).getClass());
        sql.append(modelInfo.getTableName());
        sql.append(" SET ");
        // The column text is written only on the first pass. Each entity adds one parameter row:
        // all updatable values, nulls included unlike the single update, then the key values,
        // matching the placeholder order.
        for (int i = 0; i < entities.size(); i++) {
            List<Object> values = new ArrayList<>();
            for (FieldInfo f : modelInfo.getFields().values()) {
                if (f.isCanUpdate()) {
                    if (i == 0) {
                        sql.append(f.getColumnName());
                        sql.append(" = ?, ");
                    }
                    values.add(f.getValue(entities.get(i)));
                }
            }
            for (FieldInfo f : modelInfo.getPrimaryFields()) {
                values.add(f.getValue(entities.get(i)));
            }
            params.add(values.toArray());
        }
        sql.setLength(sql.length() - 2);

        sql.append(" WHERE ");
        for (FieldInfo f : modelInfo.getPrimaryFields()) {
            sql.append(f.getColumnName());
            sql.append(" = ? AND ");
        }
        sql.setLength(sql.length() - 5);

        // Runs as one statement with one parameter row per entity.
        return currentExecutor.update(new DefaultStatementHandler(sql.toString(), params));
    }

    /**
     * Requires a non-empty list, since metadata comes from the first entity. Every model field is
     * inserted, not only updatable ones, with one parameter row per entity.
     */
    @Override
    @Transactional
    public int insert(List<T> entities) throws Exception {
        StringBuilder sql = new StringBuilder("INSERT INTO ");
        List<Object[]> params = new ArrayList<>();
        ModelInfo modelInfo = ModelMetaData.getCachedModelInfo(entities.get(0).getClass());
        sql.append(modelInfo.getTableName());
        sql.append(" (");
        for (int i = 0; i < entities.size(); i++) {
            List<Object> values = new ArrayList<>();
            for (FieldInfo f : modelInfo.getFields().values()) {
                if (i == 0) {
                    sql.append(f.getColumnName());
                    sql.append(", ");
                }
                values.add(f.getValue(entities.get(i)));
            }
            params.add(values.toArray());
        }
        sql.setLength(sql.length() - 2);
        sql.append(") VALUES (");
        // One placeholder per model field, matching the column list; for example, 3 fields give
        // VALUES (?, ?, ?).
        for (int i = modelInfo.getFields().size(); i > 0; i--) {
            sql.append("?, ");
        }
        sql.setLength(sql.length() - 2);
        sql.append(")");
        return currentExecutor.update(new DefaultStatementHandler(sql.toString(), params));
    }


    /**
     * Unlike the batch insert, only fields marked updatable are written, nulls included, and
     * placeholders are counted from the collected values.
     */
    @Override
    @Transactional
    public int insert(T entity) throws Exception {
        StringBuilder sql = new StringBuilder("INSERT INTO ");
        List<Object> params = new ArrayList<>();
        ModelInfo modelInfo = ModelMetaData.getCachedModelInfo(entity.getClass());
        sql.append(modelInfo.getTableName());
        sql.append(" (");
        for (FieldInfo f : modelInfo.getFields().values()) {
            if (f.isCanUpdate()) {
                sql.append(f.getColumnName());
                sql.append(", ");
                params.add(f.getValue(entity));
            }
        }
        sql.setLength(sql.length() - 2);
        sql.append(") VALUES (");
        for (int i = params.size(); i > 0; i--) {
            sql.append("?, ");
        }
        sql.setLength(sql.length() - 2);
        sql.append(")");
        return currentExecutor.update(new DefaultStatementHandler(sql.toString(), params.toArray()));
    }

    @Override
    @Transactional
    public int delete(Object id) throws Exception {
        ModelInfo modelInfo = ModelMetaData.getCachedModelInfo(this.getEntityClass());
        // Filters on a column literally named ID, not on the model's primary fields.
        String sql = "DELETE FROM " + modelInfo.getTableName() + " WHERE ID = ?";
        return currentExecutor.update(new DefaultStatementHandler(sql, id));
    }

    @Override
    public T getEntityByID(Object id) throws Exception {
        ModelInfo modelInfo = ModelMetaData.getCachedModelInfo(this.getEntityClass());
        EntityHandler<T> resultHandler = new EntityHandler<>(this.getEntityClass());
        // Also matches a column literally named ID; EntityHandler maps the row into the entity
        // class.
        String sql = "SELECT * FROM " + modelInfo.getTableName() + " WHERE ID = ?";
        return currentExecutor.query(new DefaultStatementHandler(sql, id), resultHandler);
    }

    @Override
    @Transactional
    public int delete(Object[] ids) throws Exception {
        List<Object[]> params = new ArrayList<>();
        ModelInfo modelInfo = ModelMetaData.getCachedModelInfo(getEntityClass());
        String sql = "DELETE FROM " + modelInfo.getTableName() + " WHERE ID = ?";
        // Each id becomes a single-value parameter row, so the same DELETE runs once per id as a
        // batch.
        for (Object id : ids) {
            params.add(new Object[]{id});
        }
        int rows = currentExecutor.update(new DefaultStatementHandler(sql, params));
        // A result of SUCCESS_NO_INFO is treated as an unknown batch count and replaced by the
        // number of ids.
        if (rows == Statement.SUCCESS_NO_INFO) {
            rows = ids.length;
        }
        return rows;
    }

}
