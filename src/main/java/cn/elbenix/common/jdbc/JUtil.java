/*
 * Converts JDBC results into row maps, and row maps into typed objects. mapTo and listTo build a
 * Desc for the target class and pass its field names and column names to Util, which pairs them to
 * fill the objects. resultSetToMap builds on resultSetToList and demands exactly one row.
 */
package cn.elbenix.common.jdbc;

import cn.elbenix.common.Util;
import cn.elbenix.common.jdbc.dialect.bean.Desc;
import cn.elbenix.common.jdbc.exception.MustBeOneRowException;
import cn.elbenix.common.jdbc.exception.ResultSetReadException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JUtil {

	public static <T> T mapTo(Map<String,Object> map,Class<T> type){
		Desc i_table = new Desc(type);
		return Util.mapTo(map, type, i_table.getFieldNames(), i_table.getColumnNames());
	}
	
	public static <T> List<T> listTo(List<Map<String,Object>> list,Class<T> type){
		Desc i_table = new Desc(type);
		return Util.listTo(list, type, i_table.getFieldNames(), i_table.getColumnNames());
	}
	
	/**
	 * Reads every remaining row; column labels come from the metadata, and LinkedHashMap keeps them
	 * in column order.
	 */
	public static List<Map<String, Object>> resultSetToList(ResultSet resultSet){
		try{
			ResultSetMetaData md = resultSet.getMetaData();
			int columnCount = md.getColumnCount();
			List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
	        while(resultSet.next()){
	        	Map<String, Object> rowData = new LinkedHashMap<String,Object>();  
		        for (int i = 1; i <= columnCount; i++) {  
		            rowData.put(md.getColumnLabel(i), resultSet.getObject(i));  
		        }  
		        datas.add(rowData);  
	        }
	        return datas;
		}catch(SQLException e){
			// An SQLException from the metadata or from reading rows is rethrown as the unchecked
			// ResultSetReadException; the result set is not closed here, so closing it stays with
			// the caller.
			throw new ResultSetReadException(e);
		}
	}
	
	/**
	 * Zero rows and more than one row both throw MustBeOneRowException. Because every row is read
	 * into the list first, a large result is read in full before the check fails.
	 */
	public static Map<String, Object> resultSetToMap(ResultSet resultSet){
		List<Map<String,Object>> datas = resultSetToList(resultSet);
		if(datas != null && datas.size() > 0){
			if(datas.size() > 1){
				throw new MustBeOneRowException();
			}else{
				return datas.get(0);
			}
		}else{
			throw new MustBeOneRowException();
		}
	}
}
