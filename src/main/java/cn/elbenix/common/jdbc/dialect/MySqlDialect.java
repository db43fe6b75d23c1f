/*
 * Supplies the MySQL text for the Dialect operations that AbstractDialect leaves open. These are
 * paging with a limit offset, row counting over a derived table, create table statements built
 * from entity field types, if exists / if not exists fragments, and the current time query.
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

public class MySqlDialect extends AbstractDialect {
	/**
	 * DATE_FORMAT-style patterns for date-time and date values.
	 */
	public static final String FMT_MYSQL_TIME = "%Y-%m-%d %H:%i:%s";
	public static final String FMT_MYSQL_DATE = "%Y-%m-%d";
	/**
	 * Column types that sqlTable picks for each Java field type; strings and enums share
	 * varchar(120).
	 */
	private static final String TYPE_DATE = "datetime";
	private static final String TYPE_STRING = "varchar(120)";
	private static final String TYPE_SHORT = "mediumint";
	private static final String TYPE_INT = "integer";
	private static final String TYPE_LONG = "bigint";
	private static final String TYPE_FLOAT = "float";
	private static final String TYPE_DOUBLE = "double";
	private static final String TYPE_BYTE = "tinyint";
	private static final String TYPE_BOOLEAN = "tinyint(1)";
	private static final String TYPE_CHAR = "varchar(1)";
	private static final String TYPE_ENUM = "varchar(120)";
	private static final String TYPE_DECIMAL = "decimal(19,2)";
	private static final String TYPE_BYTES = "blob";
	
	@Override
	public String limit(String sql, Page page) {
		// page.getIndex() is 1-based: index 3 with limit 20 gives start 40 and "limit 40, 20". The
		// 1L makes the product a long.
		long start = (page.getIndex() - 1L) * page.getLimit();
		long limit = page.getLimit();
		// MySQL requires an alias on a derived table, hence as_limit.
		return "select as_limit.* from (" + sql + ") as_limit limit " + start + ", " + limit;
	}

	@Override
	public String count(String sql) {
		return "select count(*) count from (" + sql + ") as_count";
	}
	
	@Override
	public String[] sqlTable(Class<?>... clzz) {
		String[] sqls = new String[clzz.length];
		for (int i = 0; i < clzz.length; i++) {
			Class<?> clz = clzz[i];
			Desc i_table = new Desc(clz);
			String table_name = i_table.getName();
			String[] pk_columns = i_table.getColumnPkNames();
			String[] fields = i_table.getFieldNames();
			String[] columns = i_table.getColumnNames();
			
			Set<String> pks = new HashSet<>();
			
			String sql = "create table " + table_name + " (";
			for (int k = 0; k < fields.length; k++) {
				String field_name = fields[k];
				String column_name = columns[k];
				Field field = null;
				try {
					// getDeclaredField finds only fields declared on clz itself, not inherited
					// ones.
					field = clz.getDeclaredField(field_name);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Class<?> fieldType = field.getType();
				sql += column_name + " ";
				// A field type that matches none of these branches gets no column type text.
				if (fieldType == String.class) {
					sql += TYPE_STRING;
				} else if (fieldType == int.class || fieldType == Integer.class) {
					sql += TYPE_INT;
				} else if (fieldType == Date.class) {
					sql += TYPE_DATE;
				} else if(fieldType.isEnum()) {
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

				// Key columns go into a HashSet, so the column order inside the primary key clause
				// is not fixed.
				if (StringUtil.contains(pk_columns, column_name)) {
					pks.add(column_name);
				}
				
				// The separator goes only between columns, so the key clause adds its own leading
				// comma, as in "create table t (id integer, name varchar(120), primary key (id))".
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
		// assert runs only when assertions are enabled; otherwise a blank name passes straight
		// through.
		assert StringUtil.isNotBlank(tableName);
		
		return "if exists " + tableName;
	}
	@Override
	public String ifNotExists(String tableName) {
		assert StringUtil.isNotBlank(tableName);
		
		return "if not exists " + tableName;
	}

	@Override
	public String selectDate() {
		return "select now()";
	}
}
