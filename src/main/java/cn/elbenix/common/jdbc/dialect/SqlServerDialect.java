/*
 * Produces SQL Server text for the AbstractDialect hooks: ROW_NUMBER paging, row counting, create
 * table statements built by reflection from entity classes, object_id existence tests and a
 * current-time query. Paging and counting split the caller's SQL at its first SELECT and keep any
 * text before it in front of the rewritten query. The TYPE_ constants are the column types
 * sqlTable chooses from by a field's Java type.
 */
package cn.elbenix.common.jdbc.dialect;

import cn.elbenix.common.StringUtil;
import cn.elbenix.common.jdbc.Page;
import cn.elbenix.common.jdbc.dialect.bean.Desc;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class SqlServerDialect extends AbstractDialect {
	
	public static final String FMT_SQLSERVER_TIME = "120";
	
	public static final String FMT_SQLSERVER_DATE = "23";
	
	private static final String TYPE_DATE = "datetime";
	
	private static final String TYPE_STRING = "varchar(128)";
	
	/**
	 * Java short and int both map to integer.
	 */
	private static final String TYPE_SHORT = "integer";
	
	private static final String TYPE_INT = "integer";
	
	private static final String TYPE_LONG = "bigint";
	
	private static final String TYPE_FLOAT = "real";
	
	/**
	 * In SQL Server float defaults to double precision and real is single precision, so Java
	 * double maps to float and Java float to real.
	 */
	private static final String TYPE_DOUBLE = "float";
	
	/**
	 * binary with no length is a one-byte column in SQL Server.
	 */
	private static final String TYPE_BYTE = "binary";
	
	private static final String TYPE_BOOLEAN = "bit";
	
	private static final String TYPE_CHAR = "varchar(1)";
	
	private static final String TYPE_ENUM = "varchar(64)";
	
	private static final String TYPE_DECIMAL = "decimal(19,2)";
	
	private static final String TYPE_BYTES = "varbinary(max)";

	@Override
	public String limit(String sql, Page page) {
		// sql must contain SELECT in some letter case; otherwise indexOf gives -1 and substring(0,
		// -1) throws.
		Integer index = sql.toUpperCase().indexOf("SELECT");
		String prefix = sql.substring(0, index);
		sql = sql.substring(index);
		// SQL Server requires ORDER BY inside the OVER clause of ROW_NUMBER, so the page's limit
		// keys are needed there; the same clause is appended at the end because the outer query's
		// row order is otherwise undefined.
		String orderBy = StringUtil.join(", ", " ORDER BY ", "", page.getLimitKey());
		String pageSql = new StringBuilder()
			.append("SELECT TABLE_AS_2.* FROM (")
			.append("SELECT TABLE_AS_1.*, ROW_NUMBER() OVER (")
			.append(orderBy)
			.append(") AS RowNumber ")
			.append("FROM (").append(sql).append(") TABLE_AS_1")
			.append(") TABLE_AS_2 ")
			.append("WHERE RowNumber >= ")
			.append(page.getFirstRowNumber())
			.append(" AND RowNumber < ")
			.append(page.getLastRowNumber() + 1)
			.append(orderBy)
			.toString();
		// For first row 11 and last row 20 the filter reads RowNumber >= 11 AND RowNumber < 21,
		// which keeps rows 11 to 20.
		return prefix + pageSql;
	}
	
	@Override
	public String count(String sql) {
		Integer index = sql.toUpperCase().indexOf("SELECT");
		String prefix = sql.substring(0, index);
		sql = sql.substring(index);
		// SQL Server needs an alias on a subquery in FROM, hence AS_COUNT; the single result
		// column is named COUNT.
		return prefix + "SELECT COUNT(*) COUNT FROM (" + sql + ") AS_COUNT";
	}
	
	@Override
	public String[] sqlTable(Class<?>... clzz) {
		// One statement per class, in argument order; fields[k] and columns[k] from Desc name the
		// same property.
		String[] sqls = new String[clzz.length];
		for (int i = 0; i < clzz.length; i++) {
			Class<?> clz = clzz[i];
			Desc i_table = new Desc(clz);
			String table_name = i_table.getName();
			String[] pk_columns = i_table.getColumnPkNames();
			String[] fields = i_table.getFieldNames();
			String[] columns = i_table.getColumnNames();
			// Key columns are gathered as they appear among the columns; a HashSet drops
			// duplicates but keeps no order, so the primary key clause can list them in any order.
			Set<String> pks = new HashSet<String>();
			String sql = "create table " + table_name + " (";
			for (int k = 0; k < fields.length; k++) {
				String field_name = fields[k];
				String column_name = columns[k];
				Field field = null;
				try {
					field = clz.getDeclaredField(field_name);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Class<?> fieldType = field.getType();
				sql += column_name + " ";
				// A Java type that matches none of these branches adds only the column name, with
				// no SQL type after it.
				if (fieldType == String.class) {
					sql += TYPE_STRING;
				} else if (fieldType == int.class || fieldType == Integer.class) {
					sql += TYPE_INT;
				} else if (fieldType == Date.class) {
					sql += TYPE_DATE;
				} else if (fieldType.isEnum()) {
					sql += TYPE_ENUM;
				} else if (fieldType == double.class || fieldType == Double.class) {
					sql += TYPE_DOUBLE;
				} else if (fieldType == long.class || fieldType == Long.class) {
					sql += TYPE_LONG;
				} else if (fieldType == float.class || fieldType == Float.class) {
					sql += TYPE_FLOAT;
				} else if (fieldType == char.class || fieldType == Character.class) {
					sql += TYPE_CHAR;
				} else if (fieldType == short.class || fieldType == Short.class) {
					sql += TYPE_SHORT;
				} else if (fieldType == byte.class || fieldType == Byte.class) {
					sql += TYPE_BYTE;
				} else if (fieldType == boolean.class || fieldType == Boolean.class) {
					sql += TYPE_BOOLEAN;
				} else if (fieldType == BigDecimal.class) {
					sql += TYPE_DECIMAL;
				} else if (fieldType == byte[].class) {
					sql += TYPE_BYTES;
				}
				if (StringUtil.contains(pk_columns, column_name)) {
					pks.add(column_name);
				}
				if (k < fields.length - 1) {
					sql += ", ";
				}
			}
			if (pks.size() > 0) {
				sql += ", primary key (" + StringUtil.join(", ", "", pks) + ")";
			}
			sql += ")";
			sqls[i] = sql;
		}
		return sqls;
	}

	@Override
	public String ifExists(String tableName) {
		assert StringUtil.isNotBlank(tableName);
		// object_id with type N'U' looks only for user tables and yields NULL when no such table
		// exists, so this text is an IF condition to put in front of another statement.
		return "if object_id(N'" + tableName + "',N'U') is not null";
	}

	@Override
	public String ifNotExists(String tableName) {
		assert StringUtil.isNotBlank(tableName);
		return "if object_id(N'" + tableName + "',N'U') is null";
	}

	@Override
	public String selectDate() {
		// Returns one row holding the server's current date and time.
		return "select getdate()";
	}
}
