/*
 * Reads an entity class once by reflection and keeps its table name plus parallel arrays of field
 * names and column names, with a separate pair of parallel arrays for the primary-key fields.
 * Callers read these through the getters, and getColumnsByFidlds turns field names into column
 * names through the same index pairing.
 */
package cn.elbenix.common.jdbc.dialect.bean;

import cn.elbenix.common.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

public class Desc {
	
	private final String name;
	private final String[] fieldPkNames;
	private final String[] columnPkNames;
	private final String[] fieldNames;
	private final String[] columnNames;
	
	public Desc(Class<?> clz) {
		Field[] objectFields = clz.getDeclaredFields();
		
		// Stays null when the class has no @Entity; a blank entity name falls back to the simple
		// class name.
		String tableName = null;
		if (clz.isAnnotationPresent(Entity.class)) {
			Entity entity = clz.getAnnotation(Entity.class);
			String tableAnnoName = entity.name();
			if (StringUtil.isNotBlank(tableAnnoName)) {
				tableName = tableAnnoName;
			} else {
				tableName = clz.getSimpleName();
			}
		}
		
		List<String> all_field_names = new ArrayList<>();
		List<String> all_column_names = new ArrayList<>();
		List<String> pk_field_names = new ArrayList<>();
		List<String> pk_column_names = new ArrayList<>();
		
		// Only fields declared on this class are read, not inherited ones, and their order is
		// whatever getDeclaredFields returns, which is not guaranteed.
		for (int i = 0; i < objectFields.length; i++) {
			Field field = objectFields[i];
			
			// static and final fields are not mapped to columns
			int mod = field.getModifiers();
			if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
				continue;
			}
			
			String fieldName = field.getName();
			String columnName = null;
			
			if (field.isAnnotationPresent(Column.class)) {
				Column column = field.getAnnotation(Column.class);
				String columnAnnoName = column.name();
				if (StringUtil.isNotBlank(columnAnnoName)) {
					columnName = columnAnnoName;
				} else {
					columnName = fieldName;
				}
			} else {
				columnName = fieldName;
			}
			
			// Fields marked @Id go into the key lists and also into the full lists below.
			if (field.isAnnotationPresent(Id.class)) {
				pk_field_names.add(fieldName);
				pk_column_names.add(columnName);
			}
			
			all_field_names.add(fieldName);
			all_column_names.add(columnName);
		}
		
		this.name = tableName;
		this.fieldNames = all_field_names.toArray(new String[all_field_names.size()]);
		this.columnNames = all_column_names.toArray(new String[all_column_names.size()]);
		this.fieldPkNames = pk_field_names.toArray(new String[pk_field_names.size()]);
		this.columnPkNames = pk_column_names.toArray(new String[pk_column_names.size()]);
		
	}
	
	/**
	 * Returns one entry per input, in input order, and a name with no matching field yields null.
	 * With fields {id, userName} mapped to columns {id, user_name}, the input {userName, x} gives
	 * {user_name, null}.
	 */
	public String[] getColumnsByFidlds(String[] fields) {
		List<String> columns = new ArrayList<>();
		for (String field : fields) {
			String columnName = null;
			for (int i = 0; i < this.fieldNames.length; i++) {
				if (field.equals(this.fieldNames[i])) {
					columnName = this.columnNames[i];
				}
			}
			columns.add(columnName);
		}
		
		return columns.toArray(new String[columns.size()]);
	}
	
	public String getName() {
		return name;
	}


	public String[] getFieldPkNames() {
		return fieldPkNames;
	}


	public String[] getColumnPkNames() {
		return columnPkNames;
	}


	public String[] getFieldNames() {
		return fieldNames;
	}


	public String[] getColumnNames() {
		return columnNames;
	}
}
