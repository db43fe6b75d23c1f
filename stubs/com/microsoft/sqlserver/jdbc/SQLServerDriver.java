package com.microsoft.sqlserver.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Stand-in for the SQL Server JDBC driver, on the test classpath only: no SQL Server can run here.
 * It accepts jdbc:sqlserver://HOST;instanceName=...;DatabaseName=NAME and hands on to H2 in
 * MSSQLServer mode, one in-memory database per NAME (in the case the caller wrote it), kept while
 * the JVM runs, with dbo as the schema of every connection. A database's first connection creates
 * the catalog that SqlServerTo reads, as views over H2's INFORMATION_SCHEMA: sysobjects (user
 * tables 'U', primary keys 'PK'), syscolumns, systypes, sysindexes, sysindexkeys,
 * sys.extended_properties (column comments) and OBJECT_ID(name).
 */
public class SQLServerDriver implements Driver {

	private static final String PREFIX = "jdbc:sqlserver:";

	private static final Set<String> CREATED = new HashSet<>();

	// the SQL Server type of each H2 data type, with SQL Server's type id
	private static final String TYPES = "CASE C.DATA_TYPE WHEN 'INTEGER' THEN 56 WHEN 'BIGINT' THEN 127 WHEN 'SMALLINT' THEN 52 "
			+ "WHEN 'TINYINT' THEN 48 WHEN 'BOOLEAN' THEN 104 WHEN 'CHARACTER VARYING' THEN 167 WHEN 'CHARACTER' THEN 175 "
			+ "WHEN 'NUMERIC' THEN 106 WHEN 'DECIMAL' THEN 106 WHEN 'DOUBLE PRECISION' THEN 62 WHEN 'REAL' THEN 59 "
			+ "WHEN 'TIMESTAMP' THEN 61 WHEN 'DATE' THEN 40 END";

	private static final String[] CATALOG = {
			"CREATE SCHEMA IF NOT EXISTS dbo",
			"CREATE SCHEMA IF NOT EXISTS sys",
			"CREATE VIEW dbo.sysobjects AS SELECT TABLE_NAME id, TABLE_NAME name, 'U' xtype FROM INFORMATION_SCHEMA.TABLES "
					+ "WHERE TABLE_SCHEMA = 'dbo' AND TABLE_TYPE = 'BASE TABLE' UNION ALL SELECT CONSTRAINT_NAME, CONSTRAINT_NAME, 'PK' "
					+ "FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE TABLE_SCHEMA = 'dbo' AND CONSTRAINT_TYPE = 'PRIMARY KEY'",
			"CREATE VIEW dbo.syscolumns AS SELECT C.TABLE_NAME id, C.ORDINAL_POSITION colid, C.COLUMN_NAME name, " + TYPES + " xtype "
					+ "FROM INFORMATION_SCHEMA.COLUMNS C WHERE C.TABLE_SCHEMA = 'dbo'",
			"CREATE VIEW dbo.systypes AS SELECT * FROM (VALUES (56, 'int'), (127, 'bigint'), (52, 'smallint'), (48, 'tinyint'), (104, 'bit'), "
					+ "(167, 'varchar'), (231, 'nvarchar'), (175, 'char'), (106, 'decimal'), (108, 'numeric'), (62, 'float'), (59, 'real'), "
					+ "(61, 'datetime'), (40, 'date')) T(xusertype, name)",
			"CREATE VIEW dbo.sysindexes AS SELECT TABLE_NAME id, 1 indid, CONSTRAINT_NAME name FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS "
					+ "WHERE TABLE_SCHEMA = 'dbo' AND CONSTRAINT_TYPE = 'PRIMARY KEY'",
			"CREATE VIEW dbo.sysindexkeys AS SELECT K.TABLE_NAME id, 1 indid, C.ORDINAL_POSITION colid "
					+ "FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE K JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS T ON T.CONSTRAINT_SCHEMA = K.CONSTRAINT_SCHEMA "
					+ "AND T.CONSTRAINT_NAME = K.CONSTRAINT_NAME AND T.CONSTRAINT_TYPE = 'PRIMARY KEY' JOIN INFORMATION_SCHEMA.COLUMNS C "
					+ "ON C.TABLE_SCHEMA = K.TABLE_SCHEMA AND C.TABLE_NAME = K.TABLE_NAME AND C.COLUMN_NAME = K.COLUMN_NAME WHERE K.TABLE_SCHEMA = 'dbo'",
			"CREATE VIEW sys.extended_properties AS SELECT TABLE_NAME major_id, ORDINAL_POSITION minor_id, REMARKS value "
					+ "FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'dbo' AND CHAR_LENGTH(REMARKS) > 0",
			"CREATE ALIAS dbo.OBJECT_ID FOR '" + SQLServerDriver.class.getName() + ".objectId'" };

	static {
		try {
			DriverManager.registerDriver(new SQLServerDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * OBJECT_ID(name): the id of the user table of that name, or null. An object's id is its name.
	 */
	public static String objectId(Connection connection, String name) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("SELECT id FROM dbo.sysobjects WHERE name = ? AND xtype = 'U'")) {
			statement.setString(1, name);
			ResultSet set = statement.executeQuery();
			return set.next() ? set.getString(1) : null;
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		// Without DatabaseName every such URL shares one H2 database named null, unlike SQL
		// Server, which uses the login's default database.
		String name = null;
		for (String part : url.split(";")) {
			if (part.toLowerCase().startsWith("databasename=")) {
				name = part.substring("databasename=".length());
			}
		}
		Connection connection = new org.h2.Driver().connect("jdbc:h2:mem:" + name
				+ ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;NON_KEYWORDS=VALUE;DB_CLOSE_DELAY=-1", info);
		try (Statement statement = connection.createStatement()) {
			synchronized (CREATED) {
				if (CREATED.add(name)) {
					for (String sql : CATALOG) {
						statement.execute(sql);
					}
				}
			}
			statement.execute("SET SCHEMA dbo");
		}
		return connection;
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		// Empty here, while the real driver lists its connection properties.
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		// Always false here, while the real driver reports true.
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		// Throws here, while the real driver returns its package logger.
		throw new SQLFeatureNotSupportedException();
	}
}
