/*
 * Produces Oracle SQL text for the AbstractDialect hooks: a date literal, a NULL literal,
 * rownum-based paging, row counting over a subquery, create table statements built by reflection
 * from entity classes, existence clauses and a current-time query. Every method only builds and
 * returns a string and runs no SQL itself. The TYPE_ constants are the column types sqlTable
 * chooses from by a field's Java type.
 */
package cn.elbenix.common.jdbc.dialect;

import cn.elbenix.common.DateUtil;
import cn.elbenix.common.StringUtil;
import cn.elbenix.common.jdbc.Page;
import cn.elbenix.common.jdbc.dialect.bean.Desc;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Date;

public class OracleDialect extends AbstractDialect {
	
	/**
	 * Oracle format mask read by to_date; hh24 is the 24-hour clock and mi is minutes.
	 */
	public static final String FMT_ORACLE_TIME = "yyyy-mm-dd hh24:mi:ss";
	
	public static final String FMT_ORACLE_DATE = "yyyy-mm-dd";
	
	private static final String TYPE_DATE = "date";
	
	private static final String TYPE_STRING = "varchar2(120)";
	
	private static final String TYPE_SHORT = "number(5)";
	
	private static final String TYPE_INT = "number(10)";
	
	private static final String TYPE_LONG = "number(19)";
	
	private static final String TYPE_FLOAT = "number(8,2)";
	
	private static final String TYPE_DOUBLE = "number(17,2)";
	
	private static final String TYPE_BYTE = "number(3)";
	
	private static final String TYPE_BOOLEAN = "number(1)";
	
	private static final String TYPE_CHAR = "varchar2(1)";
	
	private static final String TYPE_ENUM = "varchar2(120)";
	
	private static final String TYPE_DECIMAL = "number(19,2)";
	
	private static final String TYPE_BYTES = "blob";
	
	public String val_null() {
		// Oracle treats the empty string literal '' as NULL, so this text stands for NULL in
		// generated SQL.
		return "''";
	}

	public String to_date(Date date) {
		// The date is written with DateUtil.FMT_TIME and read back by Oracle with FMT_ORACLE_TIME,
		// so the two patterns must describe the same layout or to_date cannot parse the text.
		return "to_date('" + DateUtil.format(date, DateUtil.FMT_TIME) + "', '" + FMT_ORACLE_TIME + "')"; 
	}
	
	@Override
	public String limit(String sql, Page page) {
		// Oracle assigns rownum as rows leave a query level, so the upper bound is applied inside
		// and the lower bound outside on the saved rn; for first row 11 and last row 20 the inner
		// level keeps rows 1 to 20 and the outer one keeps 11 to 20, and any ORDER BY in sql is
		// applied before numbering because sql is the innermost query.
		String before = "select * from (select page_rows.*, rownum rn from (";
		String after = ") page_rows where rownum <= " + page.getLastRowNumber() + ") where rn >= " + page.getFirstRowNumber();
		return before + sql + after;
	}

	@Override
	public String count(String sql) {
		// The caller's query becomes a subquery, and the single result column is named count.
		return "select count(*) count from (" + sql + ") as_count";
	}
	
	@Override
	public String[] sqlTable(Class<?>... clzz) {
		// One statement per class, in argument order; Desc supplies the table name and the field,
		// column and key names, and fields[k] and columns[k] name the same property.
		String[] sqls = new String[clzz.length];
		for (int i = 0; i < clzz.length; i++) {
			Class<?> clz = clzz[i];
			Desc i_table = new Desc(clz);
			String table_name = i_table.getName();
			String[] pk_columns = i_table.getColumnPkNames();
			String[] fields = i_table.getFieldNames();
			String[] columns = i_table.getColumnNames();
			String sql = "create table " + table_name + " (";
			for (int k = 0; k < fields.length; k++) {
				String field_name = fields[k];
				String column_name = columns[k];
				Field field = null;
				try {
					// getDeclaredField sees only fields declared on clz itself, not ones inherited
					// from a superclass.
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
				}  else if (fieldType == double.class || fieldType == Double.class) {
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
				// Commas go only between columns; the primary key clause supplies its own leading
				// comma.
				if (k < fields.length - 1) {
					sql += ", ";
				}
			}
			// All key columns go into one primary key clause, in declaration order.
			if (pk_columns.length > 0) {
				sql += ", primary key (" + StringUtil.join(", ", "", "", pk_columns) + ")";
			}
			// For table t with fields id (Long) and name (String) and key id, this yields create
			// table t (id number(19), name varchar2(120), primary key (id)).
			sql += ")";
			sqls[i] = sql;
		}
		return sqls;
	}

	@Override
	public String ifExists(String tableName) {
		// The assert runs only when the JVM has assertions enabled with -ea; otherwise a blank
		// name passes through.
		assert StringUtil.isNotBlank(tableName);
		// Oracle has no conditional statement in SQL: this is the clause of "drop table if exists t"
		// (Oracle 23 and later), as MySqlDialect gives it.
		return "if exists " + tableName;
	}

	@Override
	public String ifNotExists(String tableName) {
		assert StringUtil.isNotBlank(tableName);
		return "if not exists " + tableName;
	}
	
	@Override
	public String selectDate() {
		// dual is Oracle's one-row table, so this returns a single row holding the database
		// server's current date and time.
		return "select sysdate from dual";
	}
}
