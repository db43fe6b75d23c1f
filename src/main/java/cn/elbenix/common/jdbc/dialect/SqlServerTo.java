/*
 * Reverse-engineers SQL Server tables into JPA entity source files. The constructor opens one
 * connection; execute lists every user table, executeFilter only those whose names contain a given
 * text, and both pass each table to execute(name, comment), which reads its columns, type names,
 * comments and key flags and hands them to ReverseUtil.parseEntity. execute and executeFilter
 * close the shared connection when they finish, so each instance supports one such run, while
 * execute(name, comment) alone leaves it open.
 */
package cn.elbenix.common.jdbc.dialect;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SqlServerTo {
	
	/**
	 * root, pkg_name and author are passed unchanged to ReverseUtil.parseEntity for every table.
	 */
	private String root;
	
	private String pkg_name;
	
	private String author;
	
	/**
	 * Opened in the constructor and closed at the end of execute() or executeFilter().
	 */
	private Connection conn;
	
	static {
		try {
			// Loads the driver class so DriverManager can find it; if the class is missing, the
			// error is only printed here.
			Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public SqlServerTo(String root, String pkg_name, String author, String db_host, String db_name, String db_user, String db_pass) throws SQLException {
		this.root = root;
		this.pkg_name = pkg_name;
		this.author = author;
		// The instance name SQLSERVER is fixed in the URL; only host, database and credentials
		// vary.
		this.conn = DriverManager.getConnection("jdbc:sqlserver://" + db_host + ";instanceName=SQLSERVER;DatabaseName=" + db_name, db_user, db_pass);
	}
	
	public void execute() {
		try {
			// sysobjects rows with XTYPE 'U' are user tables; dtproperties is left out, and
			// TABLE_COMMENT is the fixed text REMARK for every table.
			String sql = "SELECT D.name AS TABLE_NAME, 'REMARK' AS TABLE_COMMENT " +
					"FROM sysobjects AS D " +
					"WHERE D.XTYPE = 'U' " +
					"AND D.NAME <> 'dtproperties'";
			PreparedStatement pStmt = conn.prepareStatement(sql);
			ResultSet set = pStmt.executeQuery();
			while (set.next()) {
				String name = set.getString("TABLE_NAME").trim();
				String comment = set.getString("TABLE_COMMENT");
				execute(name, comment);
			}
			// After this close the instance cannot run another query, since statements cannot be
			// prepared on a closed connection.
			conn.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public void executeFilter(String sign) {
		try {
			String sql = "SELECT D.name AS TABLE_NAME, 'REMARK' AS TABLE_COMMENT " +
					"FROM sysobjects AS D " +
					"WHERE D.XTYPE = 'U' " +
					"AND D.NAME <> 'dtproperties'";
			PreparedStatement pStmt = conn.prepareStatement(sql);
			ResultSet set = pStmt.executeQuery();
			while (set.next()) {
				String name = set.getString("TABLE_NAME").trim();
				// String.contains is case-sensitive, so a table matches only if sign appears in
				// its name with the same case.
				if (name.contains(sign)) {
					String comment = set.getString("TABLE_COMMENT");
					execute(name, comment);
				}
			}
			conn.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public void execute(String name, String comment) {
		try {
			boolean f_date = false;
			boolean f_numeric = false;
			// One row per column of the table: its name, its type name from systypes, its extended
			// property text as the comment, and IS_PARAMY_KEY set to 1 when the column belongs to
			// an index of a PK object.
			PreparedStatement pStmt = conn.prepareStatement("SELECT " +
					"COL.NAME AS COLUMN_NAME, " +
					"T.NAME AS COLUMN_TYPE, " +
					"CAST(P.VALUE AS VARCHAR(999)) AS COLUMN_COMMENT, " +
					"CASE WHEN EXISTS (SELECT 1 " +
					"FROM dbo.sysindexes SI " +
					"INNER JOIN dbo.sysindexkeys SIK " +
					"ON SI.ID = SIK.ID AND SI.INDID = SIK.INDID " +
					"INNER JOIN dbo.syscolumns SC " +
					"ON SC.ID = SIK.ID AND SC.COLID = SIK.COLID " +
					"INNER JOIN dbo.sysobjects SO " +
					"ON SO.NAME = SI.NAME AND SO.XTYPE = 'PK' " +
					"WHERE SC.ID = COL.ID " +
					"AND SC.COLID = COL.COLID " +
					") THEN 1 ELSE 0 END AS IS_PARAMY_KEY " +
					"FROM syscolumns AS COL " +
					"LEFT JOIN systypes T ON T.XUSERTYPE = COL.XTYPE " +
					"LEFT JOIN sys.extended_properties P ON COL.ID = P.MAJOR_ID AND COL.COLID = P.MINOR_ID " +
					"WHERE COL.ID=OBJECT_ID(?)");
			// OBJECT_ID(?) turns the bound table name into the object id that syscolumns is
			// filtered by.
			pStmt.setString(1, name);
			ResultSet set = pStmt.executeQuery();
			List<String> names = new ArrayList<String>();
			List<String> types = new ArrayList<String>();
			List<String> comments = new ArrayList<String>();
			List<String> primaryKeys = new ArrayList<String>();
			while (set.next()) {
				String columnName = set.getString("COLUMN_NAME").trim();
				String columnType = set.getString("COLUMN_TYPE").trim();
				// The LEFT JOIN gives a null comment for a column without an extended property, so
				// the comments list can hold nulls.
				String columnComment = set.getString("COLUMN_COMMENT");
				Integer isPrimaryKey = set.getInt("IS_PARAMY_KEY");
				names.add(columnName);
				types.add(columnType);
				comments.add(columnComment);
				if (isPrimaryKey == 1) {
					primaryKeys.add(columnName);
				}
				// Type names are compared whole, ignoring case, to decide whether the Date and
				// BigDecimal imports are written.
				if (columnType.equalsIgnoreCase("datetime") || columnType.equalsIgnoreCase("date")) {
					f_date = true;
				}
				if (columnType.equalsIgnoreCase("decimal") || columnType.equalsIgnoreCase("numeric")) {
					f_numeric = true;
				}
			}
			pStmt.close();
			// Tables whose names start with sys or SYS have their columns read but get no entity
			// file.
			if (!name.startsWith("sys") && !name.startsWith("SYS")) {
				ReverseUtil.parseEntity(pkg_name, author, root, name, comment, primaryKeys, names, types, comments, f_date, f_numeric);
			}
		} catch (Exception e) {
			// Any SQL or file error surfaces as an unchecked RuntimeException wrapping the
			// original exception.
			throw new RuntimeException(e);
		}
	}
}
