/*
 * Wraps one JDBC connection's transaction: access, commit, rollback, close, auto-commit switching
 * and a closed check.
 */
package com.talroto.orm.transaction;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 连接事务
 */
public interface Transaction {

    Connection getConnection() throws SQLException;

    void commit() throws SQLException;

    void rollback() throws SQLException;

    void close() throws SQLException;

    void setAutoCommit(boolean autoCommit) throws SQLException;

    boolean isClosed();
}
