/*
 * Manages one JDBC connection per transaction, either given up front and treated as open, or
 * fetched lazily from the data source on the first getConnection. Commit and rollback act only
 * when auto-commit is off, and close forgets the connection so a data-source instance opens a new
 * one later.
 */
package com.talroto.orm.transaction;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class CustomTransaction implements Transaction {
    /**
     * Starts true because no connection exists yet; only the Connection constructor marks it open
     * at once.
     */
    protected boolean isClosed = true;
    protected Connection connection;
    protected DataSource dataSource;
    protected int isolationLevel;
    public CustomTransaction(DataSource dataSource) {
        this(dataSource, Connection.TRANSACTION_NONE);
    }
    public CustomTransaction(DataSource dataSource, int isolationLevel) {
        this.dataSource = dataSource;
        this.isolationLevel = isolationLevel;
    }
    public CustomTransaction(Connection connection) {
        this.connection = connection;
        this.isClosed = false;
    }
    @Override
    public Connection getConnection() throws SQLException {
        if (connection == null) {
            connection = dataSource.getConnection();
            // TRANSACTION_NONE, the default, leaves the driver's isolation level untouched.
            if (isolationLevel != Connection.TRANSACTION_NONE) {
                connection.setTransactionIsolation(isolationLevel);
            }
            isClosed = false;
        }
        return connection;
    }

    @Override
    public void commit() throws SQLException {
        // Skipped under auto-commit, where each statement is already committed.
        if (connection != null && !connection.getAutoCommit()) {
            connection.commit();
        }
    }

    @Override
    public void rollback() throws SQLException {
        if (connection != null && !connection.getAutoCommit()) {
            connection.rollback();
        }
    }

    @Override
    public void close() throws SQLException {
        if (connection != null) {
            isClosed = true;
            connection.close();
            // Clearing the field makes getConnection fetch a fresh connection rather than return
            // the closed one.
            connection = null;
        }
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        // Calling getConnection first creates the connection if needed, so this.connection is set
        // on the next line.
        if (autoCommit != getConnection().getAutoCommit()) {
            this.connection.setAutoCommit(autoCommit);
        }
    }

    @Override
    public boolean isClosed() {
        return isClosed;
    }
}
