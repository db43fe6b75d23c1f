/*
 * Extends Spring's JdbcTemplate with SQL logging and object-mapped CRUD. The plain SQL methods
 * pass the SQL and its arguments to showSql, then delegate to the Spring superclass. The object,
 * column and paging methods ask the Dialect for a Desc (table name, field and column names, key
 * names) and for a Sql holding the statement text and arguments, then run it through the logged
 * methods. A dialect must be set through setDialect before any of those methods is called; the
 * plain SQL methods never touch it.
 */
package cn.elbenix.common.jdbc;

import cn.elbenix.common.DateUtil;
import cn.elbenix.common.ReflexUtil;
import cn.elbenix.common.StringUtil;
import cn.elbenix.common.Util;
import cn.elbenix.common.bean.V;
import cn.elbenix.common.jdbc.dialect.Dialect;
import cn.elbenix.common.jdbc.dialect.bean.Desc;
import cn.elbenix.common.jdbc.dialect.bean.Sql;
import cn.elbenix.common.jdbc.exception.MustBeOneRowException;
import cn.elbenix.common.jdbc.exception.QueryArgsException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.CallableStatementCallback;
import org.springframework.jdbc.core.CallableStatementCreator;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

public class JdbcTemplate extends org.springframework.jdbc.core.JdbcTemplate {
	
	/**
	 * Null until setDialect is called, so every method that calls dialect fails with a
	 * NullPointerException before then.
	 */
	protected Dialect dialect;
	/**
	 * 显示SQL的等级
	 *<br />0：不显示
	 *<br />1：只显示SQL语句
	 *<br />2：显示SQL语句与传入参数
	 */
	protected int sql_level = 2;
	
	public JdbcTemplate() {
		super();
	}
	
	public JdbcTemplate(DataSource dataSource, boolean lazyInit) {
		super(dataSource, lazyInit);
	}
	
	public JdbcTemplate(DataSource dataSource) {
		super(dataSource);
	}
	
	/**
	 * Returns the affected-row count from Spring's update, after logging the statement.
	 */
	public int executeUpdate(String sql, Object... args){
		this.showSql(sql, args);
		return super.update(sql, args);
		
	}
	
	/**
	 * Spring's queryForMap requires exactly one row, so zero or several rows end in an exception
	 * rather than an empty or partial map.
	 */
	public Map<String, Object> queryForMap(String sql, Object... args){
		this.showSql(sql, args);
		return super.queryForMap(sql, args);
	}
	
	public List<Map<String, Object>> queryForList(String sql, Object... args){
		this.showSql(sql, args);
		return super.queryForList(sql, args);
	}
	
	/**
	 * The Integer is unboxed on return, so a NULL single value ends in a NullPointerException.
	 * Spring also throws when the query does not yield exactly one row.
	 */
	public int queryForInt(String sql, Object... args){
		this.showSql(sql, args);
		return super.queryForObject(sql, Integer.class, args);
	}
	
	public long queryForLong(String sql, Object... args){
		this.showSql(sql, args);
		return super.queryForObject(sql, Long.class, args);
	}
	
	public String queryForString(String sql, Object... args){
		this.showSql(sql, args);
		return super.queryForObject(sql, String.class, args);
	}
	
	public Double queryForDouble(String sql,Object... args){
		this.showSql(sql, args);
		return super.queryForObject(sql, Double.class, args);
	}
	
	public Date queryForDate(String sql,Object... args){
		this.showSql(sql, args);
		return super.queryForObject(sql, Date.class, args);
	}
	
	public Boolean queryForBoolean(String sql,Object... args){
		this.showSql(sql, args);
		return super.queryForObject(sql, Boolean.class, args);
	}
	
	public <T> T queryForObject(String sql,Class<T> type,Object... args){
		this.showSql(sql, args);
		return super.queryForObject(sql, type, args);
	}
	
	/**
	 * Every column of every row is converted with Util.objTo and flattened into one list. For
	 * example, 2 rows of 3 columns give 6 elements, row by row, each row in its map's key order.
	 */
	public <T> List<T> queryForObjects(String sql,Class<T> type,Object... args){
		List<Map<String, Object>> list = this.queryForList(sql, args);
		List<T> objs = new ArrayList<T>();
		for (Map<String, Object> map : list) {
            for (String key : map.keySet()) {
                objs.add(Util.objTo(map.get(key), type));
            }
        }
		return objs;
	}
	
	public int[] batchUpdate(String sql, List<Object[]> args){
		// The List of per-row arrays is logged as one array, so the JSON shows all batch rows
		// together.
		this.showSql(sql, args.toArray());
		return super.batchUpdate(sql,args);
	}
	
	/**
	 * 有主键值且数据库中存在唯一对应记录时更新数据<br />否则添加新的数据
	 */
	public int saveOrUpdate(Object obj){
		// The key fields' current values are resolved into a column-to-value map and the table is
		// queried by them. Exactly one match leads to update(obj), more than one throws
		// MustBeOneRowException, and every other branch inserts through save(obj).
		Desc desc = dialect.getDesc(obj.getClass());
		String[] byFields = desc.getFieldPkNames();
		Map<String, Object> pkFieldMap = dialect.getColumnValueByField(obj, byFields);
		// The lookup runs only when the object carries a key value and at least one key column was
		// resolved; otherwise the object is inserted.
		if(dialect.hasPkValue(obj)){
			if(pkFieldMap != null && pkFieldMap.size() > 0){
				List<Map<String, Object>> objMaps = queryForListByColumn(desc.getName(), pkFieldMap);
				if(objMaps != null){
					if(objMaps.size() == 1){
						return this.update(obj);
					}else if(objMaps.size() > 1){
						throw new MustBeOneRowException();
					}else{
						return this.save(obj);
					}
				}else{
					return this.save(obj);
				}
			}else{
				return this.save(obj);
			}
		}else{
			return this.save(obj);
		}
	}
	
	/**
	 * byColumns maps column names, not field names, to the values that rows must match.
	 */
	public Map<String, Object> queryForMapByColumn(String tableName, Map<String, Object> byColumns){
		Sql iSql = dialect.argsQuery(tableName, byColumns);
		return queryForMap(iSql.getSql(), iSql.getArgs());
	}
	
	public List<Map<String, Object>> queryForListByColumn(String tableName, Map<String, Object> byColumns){
		Sql iSql = dialect.argsQuery(tableName, byColumns);
		return queryForList(iSql.getSql(), iSql.getArgs());
	}
	
	/**
	 * byFields are Java field names; the dialect maps them to column names paired with their
	 * current values on obj.
	 */
	public Map<String, Object> queryForMapByField(Object obj,String... byFields){
		Desc desc = dialect.getDesc(obj.getClass());
		Sql iSql = dialect.argsQuery(desc.getName(), dialect.getColumnValueByField(obj, byFields));
		return queryForMap(iSql.getSql(), iSql.getArgs());
	}
	
	public List<Map<String, Object>> queryForListByField(Object obj, String... byFields){
		Desc desc = dialect.getDesc(obj.getClass());
		Sql iSql = dialect.argsQuery(desc.getName(), dialect.getColumnValueByField(obj, byFields));
		return queryForList(iSql.getSql(), iSql.getArgs());
	}
	
	public Map<String, Object> queryForMapByObject(Object obj){
		Desc desc = dialect.getDesc(obj.getClass());
		// The match uses the class's primary-key fields, read from obj.
		Sql iSql = dialect.argsQuery(desc.getName(), dialect.getColumnValueByField(obj, desc.getFieldPkNames()));
		return queryForMap(iSql.getSql(), iSql.getArgs());
	}
	
	public <T> T queryById(Class<T> type,Object... vals){
		Desc desc = dialect.getDesc(type);
		String[] fieldPkNames = desc.getFieldPkNames();
		// Exactly one value per key field is required, else QueryArgsException. For example, a
		// class with two key fields needs two values.
		if(vals == null || vals.length == 0 || vals.length != fieldPkNames.length){
			throw new QueryArgsException();
		}
		Map<String,Object> map = new HashMap<String,Object>();
		for(int i=0;i<vals.length;i++){
			// vals[i] is paired with the i-th key column, so values must follow the order of
			// getColumnPkNames.
			map.put(desc.getColumnPkNames()[i], vals[i]);
		}
		Sql iSql = dialect.argsQuery(desc.getName(), map);
		return queryForBean(iSql.getSql(), type, iSql.getArgs());
	}
	
	public <T> T queryByObject(T obj){
		// The unchecked cast takes the runtime class of obj as the result type.
		Class<T> clazz = (Class<T>)obj.getClass();
		Desc desc = dialect.getDesc(clazz);
		Sql iSql = dialect.argsQuery(desc.getName(), dialect.getColumnValueByField(obj, desc.getFieldPkNames()));
		return queryForBean(iSql.getSql(), clazz, iSql.getArgs());
	}
	
	/**
	 * Sums mergeByField over each object, each one matched on its own key fields.
	 */
	public int merge(Object... objs){
		int count = 0;
		for(Object obj : objs){
			Desc desc = dialect.getDesc(obj.getClass());
			count += mergeByField(obj, desc.getFieldPkNames());
		}
		return count;
	}
	
	/**
	 * Follows the same decision path as saveOrUpdate, but looks rows up by byFields. When exactly
	 * one row matches, each null field of obj is filled from that row before updateByField runs,
	 * so obj itself is modified.
	 */
	public int mergeByField(Object obj, String... byFields){
		Desc desc = dialect.getDesc(obj.getClass());
		Map<String, Object> pkFieldMap = dialect.getColumnValueByField(obj, byFields);
		if(dialect.hasPkValue(obj)){
			if(pkFieldMap != null && pkFieldMap.size() > 0){
				List<Map<String, Object>> objMaps = queryForListByColumn(desc.getName(), pkFieldMap);
				if(objMaps != null){
					if(objMaps.size() == 1){
						String[] columnNames = desc.getColumnNames();
						String[] fieldNames = desc.getFieldNames();
						// This relies on getFieldNames and getColumnNames being index-aligned:
						// field i is read from column i of the matched row.
						for(int i=0;i<fieldNames.length;i++){
							String fieldName = fieldNames[i];
							Object fieldObj = ReflexUtil.readField(fieldName, obj);
							if(fieldObj == null){
								fieldObj = objMaps.get(0).get(columnNames[i]);
								if(fieldObj != null){
									ReflexUtil.writeField(fieldName, obj, fieldObj);
								}
							}
						}
						return updateByField(obj,byFields);
					}else if(objMaps.size() > 1){
						throw new MustBeOneRowException();
					}else{
						return this.save(obj);
					}
				}else{
					return this.save(obj);
				}
			}else{
				return this.save(obj);
			}
		}else{
			return this.save(obj);
		}
	}
	
	/**
	 * Each object gets its own insert, prepared to return generated keys, and the affected counts
	 * are summed.
	 */
	public int save(Object... objs){
		int save_count = 0;
		for(Object obj : objs){
			// Declared final because the anonymous statement creator below reads it.
			final Sql iSql = dialect.argsInsert(obj);
			Desc desc = dialect.getDesc(obj.getClass());
			this.showSql(iSql.getSql(), iSql.getArgs());
			KeyHolder keyHolder = new GeneratedKeyHolder();
			save_count += super.update(new PreparedStatementCreator() {
				@Override
				public PreparedStatement createPreparedStatement(Connection connection)throws SQLException {
					PreparedStatement ps = connection.prepareStatement(iSql.getSql(), Statement.RETURN_GENERATED_KEYS);
					Object[] args = iSql.getArgs();
					for (int i = 0; i < args.length; i++) {
						Object argObj = args[i];
						// Any java.util.Date, including its java.sql subclasses, is bound as a
						// Timestamp built from its milliseconds, so the time of day is kept.
						if(argObj instanceof Date){
							Date argDate = (Date)argObj;
							ps.setObject(i + 1, new Timestamp(argDate.getTime()));
						}else{
							ps.setObject(i + 1, args[i]);
						}
					}
					return ps;
				}
			},keyHolder);
			String[] pks = desc.getFieldPkNames();
			if(pks != null && pks.length > 0){
				// Only the first key field is filled, and only when it is still null, with the
				// driver's generated key narrowed to Integer by intValue.
				if(ReflexUtil.readField(pks[0], obj) == null){
					Integer keyVal = keyHolder.getKey().intValue();
					ReflexUtil.writeField(pks[0], obj, keyVal);
				}
			}
		}
		return save_count;
	}
	
	/**
	 * objMap keys are column names; unlike save(Object...), no generated key is read back.
	 */
	public int save(String tableName, Map<String,Object> objMap) {
		Sql iSql = dialect.argsInsert(tableName, objMap);
		return this.executeUpdate(iSql.getSql(), iSql.getArgs());
	}
	
	public int delete(Object... objs) {
		int delete_count = 0;
		for(Object obj : objs){
			// The dialect derives the delete from the object, and the counts are summed across
			// objects.
			Sql iSql = dialect.argsDelete(obj);
			delete_count += this.executeUpdate(iSql.getSql(), iSql.getArgs());
		}
		return delete_count;
	}
	
	public int deleteByField(Object obj,String... byFields){
		Desc desc = dialect.getDesc(obj.getClass());
		// Rows are deleted where the columns of byFields equal obj's current values in those
		// fields.
		Map<String, Object> columnsMap = dialect.getColumnValueByField(obj, byFields);
		return delete(desc.getName(), columnsMap);
	}
	
	public int delete(String tableName, String columnName, Object columnValue) {
		Sql iSql = dialect.argsDelete(tableName, columnName, columnValue);
		return this.executeUpdate(iSql.getSql(), iSql.getArgs());
	}
	
	public int delete(String tableName, Map<String,Object> objMap) {
		Sql iSql = dialect.argsDelete(tableName, objMap);
		return this.executeUpdate(iSql.getSql(), iSql.getArgs());
	}
	
	public int update(Object... objs) {
		int update_count = 0;
		for(Object obj : objs){
			// The dialect derives the update statement from each object, and the counts are
			// summed.
			Sql iSql = dialect.argsUpdate(obj);
			update_count += this.executeUpdate(iSql.getSql(), iSql.getArgs());
		}
		return update_count;
	}
	
	public int updateByColumn(String tableName, String[] columnNames, Map<String,Object> objMap) {
		Sql iSql = dialect.argsUpdate(tableName, columnNames, objMap);
		return this.executeUpdate(iSql.getSql(),iSql.getArgs());
	}
	
	public int updateByField(Object obj, String... byFields){
		// The column names of byFields, together with the whole object converted by Util.toMap and
		// fieldsToColumns into a column map, go to argsUpdate.
		Desc desc = dialect.getDesc(obj.getClass());
		String[] columns = desc.getColumnsByFidlds(byFields);
		return this.updateByColumn(desc.getName(), columns, dialect.fieldsToColumns(obj.getClass(), Util.toMap(obj)));
	}
	
	/**
	 * With no page, the plain query runs and the returned map holds null under the page key.
	 * Otherwise the count query runs with the same args, its total is stored on page, and the
	 * limited query runs only when the count is above zero. The result always has the keys page
	 * and datas.
	 */
	public Map<String, Object> slimit(String sql, Page page, Object... args){
		Map<String,Object> map = new HashMap<String,Object>();
		List<Map<String, Object>> datas = new ArrayList<Map<String,Object>>();
		if(page == null){
			datas = this.queryForList(sql, args);
		}else{
			String sql_limit = dialect.limit(sql, page);
			String sql_count = dialect.count(sql);
			Long count = this.queryForLong(sql_count, args);
			page.setTotal(count);
			if(count > 0){
				datas = this.queryForList(sql_limit, args);
			}
		}
		map.put("page", page);
		map.put("datas", datas);
		return map;
	}
	
	/**
	 * limit 分页
	 */
	public List<Map<String, Object>> limit(String sql, Page page, Object... args){
		// Same flow as slimit, but returns only the rows; page, when given, receives the total as
		// a side effect.
		List<Map<String, Object>> datas = new ArrayList<Map<String,Object>>();
		if(page == null){
			datas = this.queryForList(sql, args);
		}else{
			String sql_limit = dialect.limit(sql, page);
			String sql_count = dialect.count(sql);
			Long count = this.queryForLong(sql_count, args);
			page.setTotal(count);
			if(count > 0){
				datas = this.queryForList(sql_limit, args);
			}
		}
		return datas;
	}
	
	/**
	 * 分页查询所有数据
	 */
	public List<Map<String, Object>> limitAll(String sql, Page page, Object... args){
		// page must not be null, since setIndex is called on it. Each pass reruns both the count
		// and the limit query, and the loop stops at the first empty page. For example, with 25
		// rows and 10 rows per page, indexes 1 to 4 are requested, returning 10, 10, 5 and 0 rows,
		// and page is left at index 4.
		List<Map<String, Object>> datas = new ArrayList<Map<String,Object>>();
		long index = 1;
		List<Map<String, Object>> pageDatas = null;
		do{
			page.setIndex(index++);
			pageDatas = this.limit(sql, page, args);
			datas.addAll(pageDatas);
		}while(pageDatas != null && pageDatas.size() > 0);
		return datas;
	}
	
	/**
	 * The single row from queryForMap is turned into a bean through the Desc's column-to-field
	 * pairing.
	 */
	public <T> T queryForBean(String sql, Class<T> type, Object... args){
		return JUtil.mapTo(this.queryForMap(sql, args), type);
	}
	
	public <T> T queryForBeanByField(T obj,String... byFields){
		Class<T> type = (Class<T>)obj.getClass();
		Desc desc = dialect.getDesc(type);
		Sql iSql = dialect.argsQuery(desc.getName(), dialect.getColumnValueByField(obj, byFields));
		return queryForBean(iSql.getSql(),type,iSql.getArgs());
	}
	
	public <T> T queryForBeanByField(Class<T> type, Map<String,Object> byFields){
		// byFields keys are field names; fieldsToColumns rewrites them to column names before the
		// query is built.
		Map<String, Object> byColumns = dialect.fieldsToColumns(type, byFields);
		Desc desc = dialect.getDesc(type);
		Sql iSql = dialect.argsQuery(desc.getName(),byColumns);
		return queryForBean(iSql.getSql(),type,iSql.getArgs());
	}
	
	public <T> List<T> queryForBeansByField(Class<T> type, Map<String,Object> byFields){
		Map<String, Object> byColumns = dialect.fieldsToColumns(type, byFields);
		Desc desc = dialect.getDesc(type);
		Sql iSql = dialect.argsQuery(desc.getName(),byColumns);
		// Same as the single-bean form, but any number of rows, including none, is mapped.
		return queryForBeans(iSql.getSql(),type,iSql.getArgs());
	}
	
	public <T> List<T> queryForBeansByField(T obj,String... byFields){
		Class<T> type = (Class<T>)obj.getClass();
		Desc desc = dialect.getDesc(type);
		Sql iSql = dialect.argsQuery(desc.getName(), dialect.getColumnValueByField(obj, byFields));
		return queryForBeans(iSql.getSql(),type,iSql.getArgs());
	}
	
	public <T> List<T> queryForBeans(String sql, Class<T> type, Object... args){
		// Each row is mapped through the Desc's column-to-field pairing, so an empty result gives
		// an empty list.
		return JUtil.listTo(this.queryForList(sql, args), type);
	}
	
	public int executeUpdate(String sql){
		// An empty array sends the call to the varargs overload, so it is still logged.
		return this.executeUpdate(sql, new Object[0]);
	}
	
	public int[] batchUpdate(String sql, Object[][] args){
		// Each row array is added to the list as is, for the List overload, which logs and runs
		// the batch.
		List<Object[]> vals = new ArrayList<Object[]>();
		for(Object[] arg : args){
			vals.add(arg);
		}
		return this.batchUpdate(sql, vals);
	}
	
	public int[] batchSave(Object... objs){
		// The dialect builds one statement with one argument row per object; unlike save, no
		// generated keys are written back.
		Sql iSql = dialect.batchInsert(objs);
		return this.batchUpdate(iSql.getSql(), iSql.getBachArgs());
	}
	
	public int[] batchSave(List<?> objs){
		return this.batchSave(objs.toArray());
	}
	
	/**
	 * Overload resolution sends a lone String here rather than to update(Object...), so it runs as
	 * SQL, not as an entity.
	 */
	public int update(String sql){
		return this.executeUpdate(sql, new Object[0]);
	}
	
	public int update(String sql, Object... args){
		return this.executeUpdate(sql, args);
	}
	
	public Map<String, Object> queryForMap(String sql){
		return this.queryForMap(sql, new Object[0]);
	}
	
	public List<Map<String, Object>> queryForList(String sql){
		return this.queryForList(sql, new Object[0]);
	}
	
	public Integer queryForInt(String sql){
		return this.queryForObject(sql, int.class, new Object[0]);
	}
	
	public Long queryForLong(String sql){
		return this.queryForObject(sql, long.class, new Object[0]);
	}
	
	public <T> T queryForObject(String sql,Class<T> type){
		return this.queryForObject(sql, type, new Object[0]);
	}
	
	/**
	 * The statement is prepared as a call, with args bound from index 1. After one execute, the
	 * loop walks every result: each result set becomes a list of rows and each update count is
	 * recorded. datas and counts each keep their own order, but not how the two were interleaved.
	 */
	public ResultMutil executeMutil(final String sql, final Object... args){
		showSql(sql, args);
		return super.execute(new CallableStatementCreator() {
			public CallableStatement createCallableStatement(Connection con)
					throws SQLException {
				CallableStatement cs = con.prepareCall(sql);
				for(int i=0;i<args.length;i++){
					cs.setObject(i + 1, args[i]);
				}
				return cs;
			}
		}, new CallableStatementCallback<ResultMutil>() {
			public ResultMutil doInCallableStatement(CallableStatement cs)throws SQLException, DataAccessException {
				List<List<Map<String, Object>>> datas = new ArrayList<List<Map<String,Object>>>();
				List<Integer> counts = new ArrayList<Integer>();
				cs.execute();
				while(true){
					Integer count = cs.getUpdateCount();
					ResultSet resultSet = cs.getResultSet();
					// By JDBC convention, an update count of -1 with no result set means there are
					// no more results.
					if(count == -1 && resultSet == null){
						break;
					}
					if(resultSet != null){
						datas.add(JUtil.resultSetToList(resultSet));
					}else{
						counts.add(count);
					}
					// getMoreResults closes the current result set, so it must already have been
					// read into datas.
					cs.getMoreResults();
				}
				return new ResultMutil(datas,counts);
			}
		});
	}
	
	/**
	 * Synchronized on this template. Up to four positional arguments are read, and a blank one
	 * takes its default. The result is the current time, formatted as yyyyMMddHHmmssSSS, passed to
	 * StringUtil.formatLength along with format.
	 */
	public synchronized String getNumber(String... args) {
		String sKey = null, format = null, formatD = null, formatNo = null;
		if (args != null)
			for (int i = 0; i < args.length; i++) {
				sKey = i == 0 ? args[i] : sKey;
				format = i == 1 ? args[i] : format;
				formatD = i == 2 ? args[i] : formatD;
				formatNo = i == 3 ? args[i] : formatNo;
			}
		sKey = StringUtil.isBlank(sKey) ? "DEFAULT" : sKey;
		format = StringUtil.isBlank(format) ? "NO_00000000000000000" : format;
		formatD = StringUtil.isBlank(formatD) ? "yyyyMMdd" : formatD;
		formatNo = StringUtil.isBlank(formatNo) ? "000000" : formatNo;
		return StringUtil.formatLength(
						DateUtil.format(new Date(), "yyyyMMddHHmmssSSS"), format);
	}
	
	public Dialect getDialect(){
		return dialect;
	}

	public void setDialect(Dialect dialect) {
		this.dialect = dialect;
	}

	public int getSql_level() {
		return sql_level;
	}

	public void setSql_level(int sql_level) {
		this.sql_level = sql_level;
	}

	/**
	 * A level above 2 behaves like 2, and a level of 0 or below logs nothing. The SQL is trimmed
	 * before it is logged.
	 */
	protected void showSql(String sql,Object[] args){
		if(sql_level == 1){
			V.logger.info(sql.trim());
		}else if(sql_level > 1){
			V.logger.info(sql.trim() + ">>" + StringUtil.toJson(args));
		}
	}
	
	public static void main(String[] args) {
		// Prints the current time in epoch milliseconds.
		System.out.println(new Date().getTime());
	}
}
