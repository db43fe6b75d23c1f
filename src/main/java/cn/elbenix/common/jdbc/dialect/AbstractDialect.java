/*
 * Turns entity objects or plain column maps into parameterized insert, delete, update and select
 * statements. Each is returned as a Sql that holds the text with ? placeholders and an array of
 * argument rows. Entity-based methods read the table, column and key names from a Desc built for
 * the object's class, and read field values through ReflexUtil, so the field and column arrays are
 * paired by index. Most methods turn java.util.Date values into java.sql.Timestamp before binding.
 * Paging, counting, DDL and the current-date query are left to database-specific subclasses.
 */
package cn.elbenix.common.jdbc.dialect;

import cn.elbenix.common.ReflexUtil;
import cn.elbenix.common.StringUtil;
import cn.elbenix.common.jdbc.dialect.bean.Desc;
import cn.elbenix.common.jdbc.dialect.bean.Sql;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Leaves limit, count, sqlTable, ifExists, ifNotExists and selectDate from Dialect for subclasses
 * to implement.
 */
public abstract class AbstractDialect implements Dialect {
	/* 
	 * 便捷insert
	 * 1.scheme为空的值，不参与insert
	 * 2.Date转成Timestamp问题
	 */
	@Override
	public Sql argsInsert(Object obj) {
		// Only non-null fields become columns, so the other columns take their database defaults.
		// For id null and name "a" the result is "insert into t (name) values (?)" with args
		// ["a"].
		Class<?> clz = obj.getClass();
		Desc i_table = new Desc(clz);
		String table_name = i_table.getName();
		String[] fields = i_table.getFieldNames();
		String[] columns = i_table.getColumnNames();
		
		List<String> names = new ArrayList<>();
		List<Object> args = new ArrayList<>();
		for (int i = 0; i < fields.length; i++) {
			Object objArg = ReflexUtil.readField(fields[i], obj);
			if (objArg != null) {
				names.add(columns[i]);
				if (objArg != null && objArg instanceof Date) {
					objArg = new Timestamp(((Date) objArg).getTime());
				}
				args.add(objArg);
			}
		}
		String sql = "insert into " + table_name 
    		+ StringUtil.join(", ", " (", ") ", names)
    		+ "values" + StringUtil.join("?", ", ", names.size(), " (", ")");
		// Returns a single argument row, so this is run as one statement.
		return new Sql(sql, new Object[][] { args.toArray() });
	}
	
	/* 
	 * 批量insert
	 * 1.Date转成Timestamp问题
	 * 2.必须是相同的类
	 */
	@Override
	public Sql batchInsert(Object[] objs) {
		if (objs.length > 0) {
			// Desc is built from objs[0] only, and every other element is read with its field
			// names.
			Class<?> clz = objs[0].getClass();
			Desc i_table = new Desc(clz);
			String table_name = i_table.getName();
			String[] fields = i_table.getFieldNames();
			String[] columns = i_table.getColumnNames();
			String[] pks = i_table.getFieldPkNames();
			
			List<String> names = new ArrayList<>();
			Object[][] vals = new Object[objs.length][];
			String expk = null;
			
			// expk ends as the last key field that is null on the first object. That field is left
			// out of every row, leaving its value to the database. With no null key, expk stays
			// null and all fields are inserted.
			for (String pk : pks) {
				Object objArg = ReflexUtil.readField(pk, objs[0]);
				if (objArg == null) {
					expk = pk;
				}
			}
			
			for (int k = 0; k < objs.length; k++) {
				List<Object> args = new ArrayList<>();
				for (int i = 0; i < fields.length; i++) {
					if (!fields[i].equals(expk)) {
						// Column names are collected only while reading the first object; later
						// rows reuse the same list.
						if (k == 0) {
							names.add(columns[i]);
						}
						Object objArg = ReflexUtil.readField(fields[i], objs[k]);
						if (objArg != null) {
							if (objArg instanceof Date) {
								objArg = new Timestamp(((Date) objArg).getTime());
							}
						}
						// Unlike argsInsert, null values are still added here, so every row has as
						// many values as the column list has names.
						args.add(objArg);
					}
				}
				vals[k] = args.toArray();
			}
			String sql = "insert into " + table_name 
        		+ StringUtil.join(", ", " (", ") ", names)
        		+ " values" + StringUtil.join("?", ", ", names.size(), " (", ")");
			return new Sql(sql, vals);
		} else {
			// An empty array has no class to describe, so it is rejected.
			throw new RuntimeException("DataArray can't be null");
		}
	}
	
	/* 
	 * 便捷delete
	 * 1.Date转成Timestamp问题
	 */
	@Override
	public Sql argsDelete(Object obj) {
		Class<?> clz = obj.getClass();
		Desc i_table = new Desc(clz);
		String table_name = i_table.getName();
		String[] pk_fields = i_table.getFieldPkNames();
		String[] pk_columns = i_table.getColumnPkNames();
		
		String[] strs = new String[pk_fields.length];
		List<Object> args = new ArrayList<>();
		// Each key column gives one condition. A null key value becomes "is null" and adds no
		// argument, so placeholders and args stay matched. For id=5 and code=null the result is
		// "delete from t where id = ? and code is null" with args [5].
		for (int i = 0; i < pk_fields.length; i++) {
			Object arg = ReflexUtil.readField(pk_fields[i], obj);
			if (arg != null && arg instanceof Date) {
				arg = new Timestamp(((Date) arg).getTime());
			}
			if (arg == null) {
				strs[i] = pk_columns[i] + " is null";
			} else {
				strs[i] = pk_columns[i] + " = ?";
				args.add(arg);
			}
		}
		// With no key fields StringUtil.join on the empty array gives "", so there is no where part
		// and every row is deleted.
		String sql = "delete from " + table_name + StringUtil.join(" and ", " where ", "", strs);
		return new Sql(sql, new Object[][] { args.toArray() });
	}
	
	/* 
	 * 便捷Update
	 * 1.Date转成Timestamp问题
	 */
	@Override
	public Sql argsUpdate(Object obj) {
		Class<?> clz = obj.getClass();
		Desc i_table = new Desc(clz);
		String table_name = i_table.getName();
		String[] pk_fields = i_table.getFieldPkNames();
		String[] pk_columns = i_table.getColumnPkNames();
		String[] fields = i_table.getFieldNames();
		String[] columns = i_table.getColumnNames();
		
		List<Object> args = new ArrayList<>();
		List<String> strs = new ArrayList<>();
		List<String> vals = new ArrayList<>();
		// Every non-key column goes into the set list with nulls included, so a null field sets
		// its column to null. Keys are recognised by column name against pk_columns.
		for (int i = 0; i < fields.length; i++) {
			Object arg = ReflexUtil.readField(fields[i], obj);
			if (arg != null && arg instanceof Date) {
				arg = new Timestamp(((Date) arg).getTime());
			}
			if (!StringUtil.contains(pk_columns, columns[i])) {
				vals.add(columns[i] + " = ?");
				args.add(arg);
			}
		}
		// Key arguments are appended after all set arguments, matching the placeholder order "set
		// ... where ...". For id=7 and name=null the result is "update t set name = ? where id =
		// ?" with args [null, 7].
		for (int i = 0; i < pk_fields.length; i++) {
			Object arg = ReflexUtil.readField(pk_fields[i], obj);
			if (arg != null && arg instanceof Date) {
				arg = new Timestamp(((Date) arg).getTime());
			}
			if (arg == null) {
				strs.add(pk_columns[i] + " is null");
			} else {
				strs.add(pk_columns[i] + " = ?");
				args.add(arg);
			}
		}
		String sql = "update " + table_name + StringUtil.join(", ", " set ", vals)
				+ StringUtil.join(" and ", " where ", strs);
		return new Sql(sql, new Object[][] { args.toArray() });
	}
	
	/* 
	 * 便捷insert
	 * 1.scheme为空的值，不参与insert
	 * 2.Date转成Timestamp问题
	 */
	@Override
	public Sql argsInsert(String tableName, Map<String, Object> objMap) {
		String table_name = tableName;
		Set<String> keySet = objMap.keySet();
		String[] setArray = keySet.toArray(new String[keySet.size()]);
		String[] fields = setArray;
		String[] columns = setArray;
		
		List<String> names = new ArrayList<>();
		List<Object> args = new ArrayList<>();
		// Map keys are used directly as column names, and entries with null values are skipped.
		// Names and args are filled in the same pass, following the map's key iteration, so they
		// stay aligned.
		for (int i = 0; i < fields.length; i++) {
			Object objArg = objMap.get(fields[i]);
			if (objArg != null && objArg instanceof Date) {
				objArg = new Timestamp(((Date) objArg).getTime());
			}
			if (objArg != null) {
				names.add(columns[i]);
				args.add(objArg);
			}
		}
		String sql = "insert into " + table_name 
    		+ StringUtil.join(", ", " (", ") ", names)
    		+ "values" + StringUtil.join("?", ", ", names.size(), " (", ")");
		return new Sql(sql, new Object[][] { args.toArray() });
	}
	
	/* 
	 * 便捷 delete
	 */
	@Override
	public Sql argsDelete(String tableName, String columnName, Object columnValue) {
		// A null value is bound to "= ?" as it is, rather than written as "is null".
		if (columnValue != null && columnValue instanceof Date) {
			columnValue = new Timestamp(((Date) columnValue).getTime());
		}
		String sql = "delete from " + tableName + " where " + columnName + " = ?";
		return new Sql(sql, new Object[][] { new Object[] { columnValue } });
	}
	
	@Override
	public Sql argsDelete(String tableName, Map<String, Object> objMap) {
		Set<String> keySet = objMap.keySet();
		String[] setArray = keySet.toArray(new String[keySet.size()]);
		
		String[] columns = setArray;
		String[] args = new String[columns.length];
		Object[] objs = new Object[columns.length];
		// Every entry, null or not, becomes a "= ?" condition, bound in the order of the key
		// array.
		for (int i = 0; i < columns.length; i++) {
			args[i] = columns[i] + " = ?";
			Object objArg = objMap.get(columns[i]);
			if (objArg != null && objArg instanceof Date) {
				objArg = new Timestamp(((Date) objArg).getTime());
			}
			objs[i] = objArg;
		}
		String sql = "delete from " + tableName
				+ StringUtil.join(" and ", " where ", "", args);
		return new Sql(sql, new Object[][] { objs });
	}
	
	/* 
	 * 便捷Update
	 * 1.Date转成Timestamp问题
	 */
	@Override
	public Sql argsUpdate(String tableName, String[] columnNames, Map<String, Object> objMap) {
		String table_name = tableName;
		String[] pk_fields = columnNames;
		String[] pk_columns = columnNames;
		Set<String> keySet = objMap.keySet();
		String[] setArray = keySet.toArray(new String[keySet.size()]);
		String[] fields = setArray;
		String[] columns = setArray;
		
		List<Object> args = new ArrayList<>();
		List<String> strs = new ArrayList<>();
		List<String> vals = new ArrayList<>();
		// columnNames act as the key columns: they are kept out of set and used in where, with
		// their values read from the same map. A key missing from the map reads as null and
		// becomes "is null".
		for (int i = 0; i < fields.length; i++) {
			Object arg = objMap.get(fields[i]);
			if (arg != null && arg instanceof Date) {
				arg = new Timestamp(((Date) arg).getTime());
			}
			if (!StringUtil.contains(pk_columns, columns[i])) {
				vals.add(columns[i] + " = ?");
				args.add(arg);
			}
		}
		for (int i = 0; i < pk_fields.length; i++) {
			Object arg = objMap.get(pk_fields[i]);
			if (arg != null && arg instanceof Date) {
				arg = new Timestamp(((Date) arg).getTime());
			}
			if (arg == null) {
				strs.add(pk_columns[i] + " is null");
			} else {
				strs.add(pk_columns[i] + " = ?");
				args.add(arg);
			}
		}
		String sql = "update " + table_name + StringUtil.join(", ", " set ", vals)
				+ StringUtil.join(" and ", " where ", strs);
		return new Sql(sql, new Object[][] { args.toArray() });
	}
	
	@Override
	public boolean hasPkValue(Object obj) {
		Class<?> clz = obj.getClass();
		Desc i_table = new Desc(clz);
		String[] pks = i_table.getFieldPkNames();
		// Returns false at the first null key field; a class with no key fields gives true.
		for (String pk : pks) {
			if(ReflexUtil.readField(pk, obj) == null) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Map<String, Object> getPkValue(Object obj) {
		Class<?> clz = obj.getClass();
		Desc desc = new Desc(clz);
		// The returned map is keyed by field names, not column names.
		return getFieldValue(obj, desc.getFieldPkNames());
	}

	@Override
	public Map<String, Object> getFieldValue(Object obj, String... fields) {
		// Null values are stored too, and a HashMap keeps no field order.
		Map<String, Object> pkMap = new HashMap<>();
		for (String field : fields) {
			Object value = ReflexUtil.readField(field, obj);
			pkMap.put(field, value);
		}
		return pkMap;
	}

	@Override
	public Map<String, Object> getColumnValueByField(Object obj, String... fields) {
		Desc i_table = new Desc(obj.getClass());
		// columns is read by the same index as fields, so getColumnsByFidlds must return one
		// column per field in the given order.
		String[] columns = i_table.getColumnsByFidlds(fields);
		
		Map<String, Object> pkMap = new HashMap<>();
		for (int i = 0; i < fields.length; i++) {
			Object value = ReflexUtil.readField(fields[i], obj);
			pkMap.put(columns[i], value);
		}
		return pkMap;
	}

	@Override
	public Desc getDesc(Class<?> clz) {
		return new Desc(clz);
	}

	@Override
	public Sql argsQuery(String tableName, Map<String, Object> objMap) {
		List<String> wheres = new ArrayList<>();
		List<Object> args = new ArrayList<>();
		// Values are bound as given, without the Date to Timestamp conversion used in the other
		// methods.
		for (String key : objMap.keySet()) {
			wheres.add(key + " = ?");
			args.add(objMap.get(key));
		}
		String sql = "select * from " + tableName
				+ StringUtil.join(" and ", " where ", "", wheres);
		return new Sql(sql, new Object[][] { args.toArray() });
	}
	
	@Override
	public Map<String, Object> fieldsToColumns(Class<?> type, Map<String, Object> byFields) {
		Desc desc = new Desc(type);
		String[] fieldNames = desc.getFieldNames();
		String[] columnNames = desc.getColumnNames();
		
		Map<String, Object> byColumns = new HashMap<>();
		// Only fields of the class are carried over, so keys in byFields that are not fields of
		// type are dropped. containsKey keeps entries whose value is null.
		for (int i = 0; i < fieldNames.length; i++) {
			String fieldName = fieldNames[i];
			String columnName = columnNames[i];
			if (byFields.containsKey(fieldName)) {
				byColumns.put(columnName, byFields.get(fieldName));
			}
		}
		return byColumns;
	}
}
