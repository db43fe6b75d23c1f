/*
 * Declares what the JDBC layer needs from a database. This covers wrapping a query for paging or
 * counting, and building parameterized insert, delete, update and select statements as Sql
 * objects. It also covers create-table text and reading key and field values from entity objects.
 * AbstractDialect supplies the statement and bean methods, and MySqlDialect adds the
 * database-specific text.
 */
package cn.elbenix.common.jdbc.dialect;

import cn.elbenix.common.jdbc.Page;
import cn.elbenix.common.jdbc.dialect.bean.Desc;
import cn.elbenix.common.jdbc.dialect.bean.Sql;

import java.util.Map;

public interface Dialect {
	/**
	 * Returns a new query that wraps sql and selects only the rows of page.
	 */
	public String limit(String sql, Page page);
	public String count(String sql);
	
	/* *************************
	 * dml
	 */
	public Sql argsInsert(Object obj);
	public Sql argsInsert(String tableName, Map<String, Object> objMap);
	public Sql batchInsert(Object[] obj);
	
	public Sql argsDelete(Object obj);
	public Sql argsDelete(String tableName, String columnName, Object columnValue);
	public Sql argsDelete(String tableName, Map<String, Object> objMap);
	
	public Sql argsUpdate(Object obj);
	public Sql argsUpdate(String tableName, String[] columnNames, Map<String, Object> objMap);
	
	public Sql argsQuery(String tableName, Map<String, Object> objMap);
	
	/* *************************
	 * ddl
	 */
	public String ifExists(String tableName);
	public String ifNotExists(String tableName);
	
	/**
	 * Returns one create-table statement per class, in argument order.
	 */
	public String[] sqlTable(Class<?>... clzz);
	
	/* *************************
	 * bean
	 */
	public boolean hasPkValue(Object obj);
	public Map<String, Object> getPkValue(Object obj);
	public Map<String, Object> getFieldValue(Object obj, String... fields);
	public Map<String, Object> getColumnValueByField(Object obj, String... fields);
	public Desc getDesc(Class<?> clz);
	
	public Map<String, Object> fieldsToColumns(Class<?> type, Map<String, Object> byFields);
	public String selectDate();
}
