package com.talroto.orm.executer;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Handle the retrieving of a {@link ResultSet}. The callbacks of this interface are called while
 * the connection is still open so resources for JDBC api can be used safely.
 *
 * @param <T> the type of the object to handle
 */
public interface ResultSetHandler<T> {
	/**
	 * Handle the <code>ResultSet</code>. This method is called while the <code>Connection</code> to
	 * the database is still open.
	 *
	 * @param rs ResultSet to process.
	 * @return an object constructed based on the <code>ResultSet</code>.
	 * @throws SQLException if a database access error occurs
	 */
	T handle(ResultSet rs)
			throws SQLException;
}
