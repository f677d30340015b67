/*
 * Runs SQL on the connection held by a Transaction: a StatementHandler prepares and executes the
 * statement, and for queries a ResultSetHandler turns the result set into the returned value. The
 * isAutoCommit flag decides how long the connection lives. While it is true, each query, update or
 * updateBatch closes the transaction when it finishes. enableTransaction clears it, so the
 * connection lasts across calls until close restores the flag. commit and rollback do nothing once
 * the transaction is closed, and the DBType is only stored for callers.
 */
package com.talroto.orm.executer;

import com.talroto.orm.datasource.DBType;
import com.talroto.orm.executer.statement.DefaultStatementHandler;
import com.talroto.orm.executer.statement.StatementHandler;
import com.talroto.orm.transaction.Transaction;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * An implementation of {@link SqlExecutor} whose SQL is executed immediately.
 *
 *
 */
public class CustomSqlExecutor implements SqlExecutor {

	private boolean isAutoCommit = true;

	private Transaction transaction;

	private DBType dbType;

	public CustomSqlExecutor(Transaction transaction) {
		this.transaction = transaction;
	}

	@Override
	public <T> T query(String sql, ResultSetHandler<T> resultSetHandler) throws SQLException {
		return query(new DefaultStatementHandler(sql), resultSetHandler);
	}

	@Override
	public <T> T query(StatementHandler statementHandler, ResultSetHandler<T> resultSetHandler) throws SQLException {

		Statement statement = null;

		ResultSet rs = null;
		try {
			statement = statementHandler.prepareStatement(transaction.getConnection());
			rs = statementHandler.query(statement);
			// The handler runs before the finally block closes rs and the statement, so it must
			// copy out everything it needs.
			return resultSetHandler.handle(rs);
		} finally {
			// Each close runs even when the one before it throws, so auto-commit mode gives one
			// connection per call.
			try {
				if (rs != null) {
					rs.close();
				}
			} finally {
				try {
					if (statement != null) {
						statement.close();
					}
				} finally {
					if (isAutoCommit) {
						transaction.close();
					}
				}
			}
		}

	}

	@Override
	public int update(String sql)
			throws SQLException {
		return update(new DefaultStatementHandler(sql));
	}

	@Override
	public int update(StatementHandler statementHandler)
			throws SQLException {

		Statement statement = null;
		try {
			statement = statementHandler.prepareStatement(transaction.getConnection());
			return statementHandler.update(statement);
		} finally {
			// The statement is closed before the transaction that owns its connection.
			if (statement != null) {
				statement.close();
			}
			if (isAutoCommit) {
				transaction.close();
			}
		}

	}

	@Override
	public int[] updateBatch(StatementHandler statementHandler)
			throws SQLException {
		Statement statement = null;
		try {
			statement = statementHandler.prepareStatement(transaction.getConnection());
			return statementHandler.updateBatch(statement);
		} finally {
			if (statement != null) {
				statement.close();
			}
			if (isAutoCommit) {
				transaction.close();
			}
		}
	}

	@Override
	public void enableTransaction()
			throws SQLException {
		// setAutoCommit opens the connection itself, so a new executor starts its transaction here.
		transaction.setAutoCommit(false);
		// The flag is set only after setAutoCommit returns, so if that call throws, the executor
		// stays in auto-commit mode.
		isAutoCommit = false;
	}

	@Override
	public void commit()
			throws SQLException {
		if (!transaction.isClosed()) {
			transaction.commit();
		}
	}

	@Override
	public void rollback() {
		if (!transaction.isClosed()) {
			// rollback declares no SQLException, so a failed rollback is caught and dropped here.
			try {
				transaction.rollback();
			} catch (SQLException e) {
			}
		}
	}

	@Override
	public void close() {
		if (!transaction.isClosed()) {
			try {
				transaction.close();
			} catch (SQLException e) {
			}
			// The flag is reset only when the transaction was still open. After that, each call
			// closes its connection again until enableTransaction runs.
			isAutoCommit = true;
		}
	}

	@Override
	public boolean isClosed() {
		return transaction.isClosed();
	}

	@Override
	public Transaction getTransaction() {
		return transaction;
	}

	@Override
	public DBType getDbType() {
		return dbType;
	}

	@Override
	public void setDBType(DBType dbType) {
		this.dbType = dbType;
	}
}
