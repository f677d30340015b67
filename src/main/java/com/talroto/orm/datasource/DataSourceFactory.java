package com.talroto.orm.datasource;

import java.util.Properties;

import javax.sql.DataSource;

/**
 * 数据源工厂
 *
 */
public interface DataSourceFactory {
	/**
	 * 设置属性
	 * @param props
	 */
	void setProperties(Properties props);

	/**
	 * 获取数据源
	 * @return
	 */
	DataSource getDataSource();

}
