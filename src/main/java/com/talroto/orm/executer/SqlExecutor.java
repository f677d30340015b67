package com.talroto.orm.executer;

import com.talroto.orm.datasource.DBType;
import com.talroto.orm.executer.statement.StatementHandler;
import com.talroto.orm.transaction.Transaction;

import java.sql.SQLException;

/**
 * sql执行器
 *
 */
public interface SqlExecutor {
	/**
	 * 查询
	 * @param sql sql
	 * @param resultSetHandler 结果处理
	 * @return the handled result object
	 * @throws SQLException
	 */
	<T> T query(String sql, ResultSetHandler<T> resultSetHandler)
			throws SQLException;

	/**
	 * 查询
	 * @param statementHandler sql句柄
	 * @param resultSetHandler 结果处理
	 * @return the handled result object
	 * @throws SQLException
	 */
	<T> T query(StatementHandler statementHandler, ResultSetHandler<T> resultSetHandler)
			throws SQLException;

	/**
	 * 执行update语句
	 * @param sql
	 * @return 受影响的行数
	 * @throws SQLException
	 */
	int update(String sql)
			throws SQLException;

	/**
	 * 执行update语句
	 * @param statementHandler sql句柄
	 * @return 受影响的行数
	 * @throws SQLException
	 */
	int update(StatementHandler statementHandler)
			throws SQLException;

	/**
	 * 批量执行
	 * @param statementHandler
	 * @return
	 * @throws SQLException
	 */
	int[] updateBatch(StatementHandler statementHandler)
			throws SQLException;

	/**
	 * 开启事务、提交后会依然处于事务状态
	 * @throws SQLException
	 */
	void enableTransaction()
			throws SQLException;

	/**
	 * 提交事务
	 * @throws SQLException
	 */
	void commit()
			throws SQLException;

	/**
	 * 回滚事务
	 */
	void rollback();

	/**
	 * 关闭，如果处于事务状态后，commit、rollback后状态依然保存一直到close
	 */
	void close();

	/**
	 * 是否关闭
	 * @return
	 */
	boolean isClosed();

	/**
	 * 获取当前连接事务
	 * @return
	 */
	Transaction getTransaction();

	/**
	 * 获取数据库类型
	 * @return
	 */
	DBType getDbType();

	/**
	 * 设置数据库类型
	 * @param dbType
	 */
	void setDBType(DBType dbType);

}
