/*
 * Lists the supported databases, each with a lowercase product name, a default JDBC driver class
 * and a SQL dialect; the dialect is null for POSTGRESQL and H2. All lookups ignore case.
 * getByTypeName needs an exact name match, while isOracle and isSqlServer look for the name inside
 * the product name reported by DatabaseMetaData.
 */
package com.talroto.orm.datasource;

import com.talroto.orm.Dialect.Dialect;
import com.talroto.orm.Dialect.FirebirdDialect;
import com.talroto.orm.Dialect.KingBaseDialect;
import com.talroto.orm.Dialect.MysqlDialect;
import com.talroto.orm.Dialect.OracleDialect;
import com.talroto.orm.Dialect.SqlServerDialect;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

/**
 * 关于数据库的TypeName(DatabaseProductName)的说明信息，该信息可由 DatabaseMetaData.getDatabaseProductName() 取得
 */
public enum DBType {
	FIREBIRD("firebird", "org.firebirdsql.jdbc.FBDriver", new FirebirdDialect()), ORACLE("oracle", "oracle.jdbc.OracleDriver", new OracleDialect()), MYSQL("mysql", "com.mysql.jdbc.Driver", new MysqlDialect()), KINGBASE("kingbase", "com.kingbase8.Driver", new KingBaseDialect()), SQLSERVER("microsoft sql server", "com.microsoft.sqlserver.jdbc.SQLServerDriver", new SqlServerDialect()), POSTGRESQL("postgresql", "org.postgresql.Driver", null), H2("h2", "org.h2.Driver", null);

	public final String TypeName;
	public final String DefaultDriver;
	public final Dialect Dialect;

	DBType(String typeName, String defaultDriver, Dialect dialect) {
		TypeName = typeName;
		DefaultDriver = defaultDriver;
		Dialect = dialect;
	}

	/**
	 * Returns null for an unknown or null name, since equalsIgnoreCase(null) is false.
	 */
	public static DBType getByTypeName(String typeName) {
		for (DBType dbType : DBType.values()) {
			if (dbType.TypeName.equalsIgnoreCase(typeName)) {
				return dbType;
			}
		}
		return null;
	}

	public static String getDatabaseId(DatabaseMetaData databaseMetaData) throws SQLException {
		return databaseMetaData.getDatabaseProductName();
	}

	public static Boolean isOracle(DatabaseMetaData databaseMetaData) throws SQLException {
		// A product name such as "Oracle" contains "oracle" when case is ignored, so this yields
		// true.
		return StringUtils.containsIgnoreCase(databaseMetaData.getDatabaseProductName(), ORACLE.TypeName);

	}

	public static Boolean isSqlServer(DatabaseMetaData databaseMetaData) throws SQLException {
		// The product name must contain "microsoft sql server" in full; "Microsoft SQL Server",
		// for example, matches.
		return StringUtils.containsIgnoreCase(databaseMetaData.getDatabaseProductName(), SQLSERVER.TypeName);

	}
}
