/*
 * Builds a CustomDataSource from flat properties under a prefix, which is used exactly as given,
 * so callers pass it with its trailing dot. setProperties copies url, username, password and
 * driver onto it, and passes every "<prefix>driver.*" entry, with that part removed, as a driver
 * property. getDataSource returns that same instance.
 */
package com.talroto.orm.datasource;

import java.util.Properties;

import javax.sql.DataSource;

public class CustomDataSourceFactory implements DataSourceFactory {

	private final String propertyPrefix;

	private final String driverPropertyPrefix;

	protected DataSource dataSource;

	public CustomDataSourceFactory(String propertyPrefix) {
		this.propertyPrefix = propertyPrefix;
		driverPropertyPrefix = propertyPrefix + "driver.";
		dataSource = new CustomDataSource();
	}

	/** {@inheritDoc} */
	@Override
	public void setProperties(Properties properties) {
		Properties driverProperties = new Properties();
		CustomDataSource cds = (CustomDataSource) dataSource;

		// 参数初始化
		String driver = properties.getProperty(propertyPrefix + "driver");
		// The default driver for the dbtype is used only when the driver is blank, so dbtype must
		// then name a known DBType.
		if (driver == null || driver.length() == 0) {
			// 未指定 driver 时，从 dbtype 中取默认值
			driver = DBType.getByTypeName(properties.getProperty(propertyPrefix + "dbtype")).DefaultDriver;
		}
		cds.setUrl(properties.getProperty(propertyPrefix + "url"));
		cds.setUsername(properties.getProperty(propertyPrefix + "username"));
		cds.setPassword(properties.getProperty(propertyPrefix + "password"));
		cds.setDriver(driver);
		for (Object key : properties.keySet()) {
			String name = (String) key;
			if (name.startsWith(driverPropertyPrefix)) {
				// For prefix "db.", key "db.driver.ssl" becomes "ssl". "db.driver" has no trailing
				// dot, so it is not copied.
				driverProperties.put(name.substring(driverPropertyPrefix.length()), properties.getProperty(name));
			}
		}
		cds.setDriverProperties(driverProperties);
	}

	/** {@inheritDoc} */
	@Override
	public DataSource getDataSource() {
		return dataSource;
	}

	public String getPropertyPrefix() {
		return propertyPrefix;
	}
}
