/*
 * Creates SqlExecutors whose data source is set up from a properties file, jcdp.properties by
 * default, under a prefix for each database. initProperty reads the file once per prefix, copies
 * the matching keys into a shared static cache and resolves the prefix's dbtype. getDataSource
 * then either builds a pooled data source from the file named by "<prefix>.poolConfig" and keeps
 * it in a static map, or builds a new unpooled CustomDataSource on each call. Each executor gets
 * its own CustomTransaction over that data source.
 */
package com.talroto.orm.executer;

import com.alibaba.druid.pool.DruidDataSourceFactory;
import com.talroto.orm.datasource.CustomDataSourceFactory;
import com.talroto.orm.datasource.DBType;
import com.talroto.orm.datasource.DataSourceFactory;
import com.talroto.orm.transaction.CustomTransaction;
import com.talroto.orm.transaction.Transaction;
import com.talroto.util.PropsUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * 执行器工厂、使用配置文件{@value #propertyFilePath}配置数据源<br>
 * 数据库类型请参考：{@link DBType}
 *
 */
public final class SqlExecutorFactory {
	/**
	 * 属性文件路径
	 */
	private static String propertyFilePath = "jcdp.properties";

	/**
	 * 执行器属性
	 */
	private static Properties properties = new Properties();

	/**
	 * 连接池 数据源集合、一个数据库连接信息配置公用一个连接池
	 */
	private static Map<String, DataSource> dataSource = new HashMap<>();

	/**
	 * 获得执行器
	 *
	 * @param ds 数据源
	 * @return sql执行器
	 */
	public static SqlExecutor getSqlExecutor(DataSource ds) {
		// No DBType is set on this path, so getDbType returns null.
		Transaction transaction = new CustomTransaction(ds);
		SqlExecutor executor = new CustomSqlExecutor(transaction);

		return executor;
	}

	/**
	 * 获得执行器,根据指定Key取缓存的Properties, 如不存在则新增
	 *
	 * @param propertyPrefix 配置文件属性前缀
	 * @return sql执行器
	 */
	public static SqlExecutor getSqlExecutor(String propertyPrefix) {
		SqlExecutor executor = null;

		DBType dbType = initProperty(propertyPrefix);

		DataSource ds = getDataSource(propertyPrefix, dbType);
		if (dbType != null) {
			Transaction transaction = new CustomTransaction(ds);
			executor = new CustomSqlExecutor(transaction);
			executor.setDBType(dbType);
		}

		return executor;
	}

	public static DBType initProperty(String propertyPrefix) {
		DBType dbType = null;

		try {
			// Keys are looked up as the prefix plus a dot, e.g. "db" gives "db.dbtype".
			propertyPrefix += ".";
			// 从缓存取properties
			if (!properties.containsKey(propertyPrefix + "dbtype")) {
				// The file is read only when the cache lacks this prefix's dbtype. An unknown
				// dbtype throws below and nothing is cached, so null is returned after the stack
				// trace and the file is read again next time.
				Properties prop = PropsUtil.loadProps(SqlExecutorFactory.propertyFilePath);
				dbType = DBType.getByTypeName(prop.getProperty(propertyPrefix + "dbtype"));
				if (dbType == null) {
					throw new Exception("Unsupported data type " + prop.getProperty(propertyPrefix + "dbtype"));
				} else {
					// 含有此前缀的属性，均放入到缓存中
					for (Object key : prop.keySet()) {
						String k = (String) key;
						// Every key that contains the prefix anywhere is copied, not only keys
						// that start with it.
						if (k.contains(propertyPrefix)) {
							properties.put(key, prop.getProperty(k));
						}
					}
				}
			} else {
				dbType = DBType.getByTypeName(properties.getProperty(propertyPrefix + "dbtype"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return dbType;
	}

	public static DataSource getDataSource(String propertyPrefix) {
		return getDataSource(propertyPrefix, null);
	}

	/**
	 * Pooled data sources are cached per "<prefix>.poolConfig" and shared by every executor for
	 * that prefix; without a pool a new unpooled data source is built on each call. Synchronized so
	 * that concurrent first calls build one pool.
	 */
	private static synchronized DataSource getDataSource(String propertyPrefix, DBType dbType) {
		DataSource ds = null;
		// A null dbType means the caller did not resolve it, so initProperty runs here.
		if (dbType == null) {
			dbType = initProperty(propertyPrefix);
		}
		propertyPrefix += ".";
		if (dbType != null) {

			String poolConfigKey = propertyPrefix + "poolConfig";
			// 使用连接池
			if (properties.containsKey(poolConfigKey)) {
				// There is one pool per prefix. Later calls reuse the cached pool and ignore any
				// later change to the connection settings in the cache.
				if (!dataSource.containsKey(poolConfigKey)) {
					Properties pooledProp = PropsUtil.loadProps(properties.getProperty(poolConfigKey));
					String driver = properties.getProperty(propertyPrefix + "driver");
					if (driver == null || driver.length() == 0) {
						driver = dbType.DefaultDriver;
					}
					// Connection settings from the main cache overwrite any keys of the same name
					// in the pool file.
					pooledProp.setProperty("driverClassName", driver);
					pooledProp.setProperty("url", properties.getProperty(propertyPrefix + "url"));
					pooledProp.setProperty("username", properties.getProperty(propertyPrefix + "username"));
					pooledProp.setProperty("password", properties.getProperty(propertyPrefix + "password"));

					try {
						ds = DruidDataSourceFactory.createDataSource(pooledProp);
						dataSource.put(poolConfigKey, ds);
					} catch (Exception e) {
						// A pool that fails to build is not cached, so the next call tries again,
						// and this call falls through to the unpooled source.
						e.printStackTrace();
						System.err.println("Error creating pooled data source, will use default !");
					}
				} else {
					ds = dataSource.get(poolConfigKey);
				}
			}
			// 如果连接池为空，则获得默认的连接
			if (ds == null) {
				DataSourceFactory dsf = new CustomDataSourceFactory(propertyPrefix);

				dsf.setProperties(properties);
				ds = dsf.getDataSource();
			}
		}
		return ds;
	}

	public static String getProperty(String key) {
		return properties.getProperty(key);
	}

	public static void setProperty(Properties props) {
		// Replaces the whole cache, so any prefix missing from props is read from the file again
		// on next use, while cached pools stay as they are.
		SqlExecutorFactory.properties = props;
	}

	/**
	 * 获取属性文件路径
	 *
	 * @return
	 */
	public static String getPropertyFilePath() {
		return propertyFilePath;
	}

	/**
	 * 设置属性文件路径
	 *
	 * @param propertyFilePath
	 */
	public static void setPropertyFilePath(String propertyFilePath) {
		SqlExecutorFactory.propertyFilePath = propertyFilePath;
	}
}
