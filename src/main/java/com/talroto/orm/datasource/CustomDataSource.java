/*
 * Supplies JDBC connections without pooling. Each getConnection loads the configured driver class
 * and opens a fresh connection through DriverManager, passing a copy of the driver properties plus
 * the user and password. The setters configure it and must run before the first connection.
 * Logging and login timeout go straight to DriverManager's JVM-wide settings.
 */
package com.talroto.orm.datasource;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * 不使用连接池的数据源，每次取连接时都通过驱动新建连接
 */
public class CustomDataSource implements DataSource {

	private String url;

	private String username;

	private String password;

	private String driver;

	/**
	 * Extra driver settings, copied for each connection and never modified here; they must not be
	 * set to null, because putAll would then throw.
	 */
	private Properties driverProperties = new Properties();

	@Override
	public Connection getConnection() throws SQLException {
		return getConnection(username, password);
	}

	@Override
	public Connection getConnection(String username, String password) throws SQLException {
		try {
			Class.forName(driver);
		} catch (ClassNotFoundException e) {
			throw new SQLException("Driver class not found: " + driver, e);
		}
		// A fresh copy keeps per-call credentials out of the shared driverProperties; a null
		// username or password leaves any user or password entry from driverProperties in effect.
		Properties props = new Properties();
		props.putAll(driverProperties);
		if (username != null) {
			props.setProperty("user", username);
		}
		if (password != null) {
			props.setProperty("password", password);
		}
		return DriverManager.getConnection(url, props);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public void setDriverProperties(Properties driverProperties) {
		this.driverProperties = driverProperties;
	}

	@Override
	public PrintWriter getLogWriter() {
		return DriverManager.getLogWriter();
	}

	@Override
	public void setLogWriter(PrintWriter out) {
		// These calls change DriverManager for the whole JVM, not only for this data source.
		DriverManager.setLogWriter(out);
	}

	@Override
	public void setLoginTimeout(int seconds) {
		DriverManager.setLoginTimeout(seconds);
	}

	@Override
	public int getLoginTimeout() {
		return DriverManager.getLoginTimeout();
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLException("Not a wrapper for " + iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) {
		return false;
	}
}
