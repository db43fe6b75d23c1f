/*
 * Generates entity source files from the metadata of a MySQL schema. The constructor opens a
 * connection to information_schema on the given host. execute(filters) lists the tables of db_name
 * and calls execute(name, comment) for each table, or only for those named in filters. That method
 * reads the table's columns and primary key and hands them to ReverseUtil.parseEntity with the
 * output root, package and author.
 */
package cn.elbenix.common.jdbc.dialect;

import cn.elbenix.common.StringUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MysqlTo {
	private String root;
	private String pkg_name;
	private String author;
	
	private String db_name;
	private Connection conn;
	
	static {
		// Loads the MySQL driver class when MysqlTo is first loaded; a failure is printed and not
		// rethrown.
		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public MysqlTo(String root, String pkg_name, String author, String db_host, String db_name, String db_user, String db_pass)
			throws SQLException {
		this.root = root;
		this.pkg_name = pkg_name;
		this.author = author;
		this.db_name = db_name;
		// The connection targets information_schema, so TABLES and COLUMNS need no prefix, and
		// db_name is matched against TABLE_SCHEMA instead.
		conn = DriverManager.getConnection("jdbc:mysql://" + db_host + "/information_schema", db_user, db_pass);
	}
	
	public void execute(String... filters) {
		try {
			String sql = "SELECT TABLE_NAME, TABLE_COMMENT FROM TABLES WHERE TABLE_SCHEMA = ?";
			PreparedStatement pStmt = conn.prepareStatement(sql);
			pStmt.setString(1, db_name);
			ResultSet set = pStmt.executeQuery();
			while (set.next()) {
				String name = set.getString("TABLE_NAME");
				// A null or empty filter list means every table of the schema is generated.
				if (filters != null && filters.length > 0) {
					if (StringUtil.contains(filters, name)) {
						String comment = set.getString("TABLE_COMMENT");
						execute(name, comment);
					}
				} else {
					String comment = set.getString("TABLE_COMMENT");
					execute(name, comment);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public void execute(String name, String comment) {
		try {
			boolean f_date = false;
			boolean f_numeric = false;
			
			// The left join keeps columns without a key constraint; a column in several
			// constraints comes back in several rows and is taken once below.
			String sql = "SELECT C.COLUMN_NAME, C.COLUMN_TYPE, C.COLUMN_COMMENT, CU.CONSTRAINT_NAME FROM COLUMNS C LEFT JOIN KEY_COLUMN_USAGE CU ON CU.TABLE_SCHEMA = C.TABLE_SCHEMA AND CU.TABLE_NAME = C.TABLE_NAME AND CU.COLUMN_NAME = C.COLUMN_NAME WHERE C.TABLE_SCHEMA = ? AND C.TABLE_NAME = ?";

			System.out.println(sql);
			
			PreparedStatement pStmt = conn.prepareStatement(sql);
			pStmt.setString(1, db_name);
			pStmt.setString(2, name);
			ResultSet set = pStmt.executeQuery();
			
			List<String> names = new ArrayList<String>();
			List<String> types = new ArrayList<String>();
			List<String> comments = new ArrayList<String>();
			List<String> primaryKeys = new ArrayList<String>();
			
			while (set.next()) {
				String columnName = set.getString("COLUMN_NAME").trim();
				String columnType = set.getString("COLUMN_TYPE").trim();
				String columnComment = set.getString("COLUMN_COMMENT");
				String constraintName = set.getString("CONSTRAINT_NAME");
				
				// names, types and comments are added together so they stay index-aligned.
				if (!names.contains(columnName)) {
					names.add(columnName);
					types.add(columnType);
					comments.add(columnComment);
				}
				
				// Only the constraint MySQL names PRIMARY marks a key column; rows from unique or
				// foreign key constraints are ignored.
				if ("PRIMARY".equals(constraintName)) {
					primaryKeys.add(columnName);
				}
				
				// COLUMN_TYPE includes precision, such as "decimal(10,2)", so the imports follow
				// the Java type that ReverseUtil gives the column.
				if ("Date".equals(ReverseUtil.sqlType2JavaType(columnType))) {
					f_date = true;
				}
				
				if ("BigDecimal".equals(ReverseUtil.sqlType2JavaType(columnType))) {
					f_numeric = true;
				}
			}
			pStmt.close();
			
			// The two flags tell the generator whether any column maps to Date or to BigDecimal.
			ReverseUtil.parseEntity(pkg_name, author, root, name, comment, primaryKeys, names, types, comments, f_date, f_numeric);
		}catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public static void main(String[] args) throws SQLException {
		// Generates entities for every table of one schema under the given root and package.
		new MysqlTo("D:/src", "cn.sjkp.office.entity", "Sample Author", "127.0.0.1", "office", "root", "<password>").execute();
	}
}
