/*
 * Writes the Java source of a JPA entity class for one database table from that table's column
 * metadata. parseEntity writes the package line, imports and class header into a StringBuffer,
 * then passes the same buffer to processAllAttrs, processAllConstructor and processAllMethod in
 * that order, which append fields, two constructors and accessors, and lastly saves the text to a
 * .java file. The column name, type and comment lists are parallel and read by the same index.
 * Each SQL type name goes through sqlType2JavaType, which throws on a type it does not know.
 */
package cn.elbenix.common.jdbc.dialect;

import cn.elbenix.common.DateUtil;
import cn.elbenix.common.FileUtil;
import cn.elbenix.common.StringUtil;
import cn.elbenix.common.bean.V;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class ReverseUtil {
	
	public static void main(String[] args) {
		String regex = "^[a-z][A-Z].*$";
		// Prints whether nQd matches the accessor pattern used in processAllMethod; it prints
		// true, since n is lower case and Q upper case.
		System.out.println("nQd".matches(regex));
	}

	public static void parseEntity(String pkg_name, String author, String root, String name, String comment, List<String> primaryKeys, 
			List<String> columnNames, List<String> colTypes, List<String> colComments, boolean f_date, boolean f_numeric) throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append("package " + pkg_name + ";" + V.LINE_SEPARATOR_DOUBLE);
		sb.append("import javax.persistence.Entity;" + V.LINE_SEPARATOR_DOUBLE);
		// The Id import is written only when some column will carry @Id.
		if (primaryKeys.size() > 0) {
			sb.append("import javax.persistence.Id;" + V.LINE_SEPARATOR_DOUBLE);
		}
		if (f_date) {
			sb.append("import java.util.Date;" + V.LINE_SEPARATOR_DOUBLE);
		}
		if (f_numeric) {
			sb.append("import java.math.BigDecimal;" + V.LINE_SEPARATOR_DOUBLE);
		}
		sb.append("/**" + V.LINE_SEPARATOR);
		sb.append(" * @author " + author + V.LINE_SEPARATOR);
		// The @since tag holds the day of generation, so output differs from one day to the next.
		sb.append(" * @since " + DateUtil.format(new Date(), DateUtil.FMT_DATE) + V.LINE_SEPARATOR);
		sb.append(" * @version v-1.0" + V.LINE_SEPARATOR);
		sb.append(" */" + V.LINE_SEPARATOR);
		// The entity name is the table name as given, while the class name and the file name below
		// both use the same StringUtil.upperFirst result, so they agree as Java requires for a
		// public class.
		sb.append("@Entity(name=\"" + name + "\")" + V.LINE_SEPARATOR);
		sb.append("public class " + StringUtil.upperFirst(name) + " implements java.io.Serializable {" + V.LINE_SEPARATOR_DOUBLE);
		sb.append("	private static final long serialVersionUID = 1L;" + V.LINE_SEPARATOR_DOUBLE);
		processAllAttrs(primaryKeys, columnNames, colTypes, colComments, sb);
		processAllConstructor(StringUtil.upperFirst(name), comment, columnNames, colTypes, colComments, sb);
		processAllMethod(columnNames, colTypes, colComments, sb);
		sb.append("}" + V.LINE_SEPARATOR);
		// With root src, package a.b and class name User, the path is src, a, b and User.java
		// joined by V.FILE_SEPARATOR.
		String outputPath = root + V.FILE_SEPARATOR + pkg_name.replace(".", V.FILE_SEPARATOR) +
				V.FILE_SEPARATOR + StringUtil.upperFirst(name) + ".java";
		File file = new File(outputPath).getParentFile();
		// Missing package directories are created first so the file has a parent directory to be
		// written into.
		if (!file.exists()) {
			file.mkdirs();
		}
		FileUtil.stringToFile(outputPath, sb.toString());
		System.out.println("Create: " + outputPath);
	}

	public static void processAllAttrs(List<String> primaryKeys, List<String> columnNames, List<String> colTypes, List<String> columnComments, StringBuffer sbuffer) {
		// The column name becomes the field name verbatim, and a blank comment writes no doc
		// block.
		for (int i = 0; i < columnNames.size(); i++) { 
			String columnName = columnNames.get(i);
			if (StringUtil.isNotBlank(columnComments.get(i))) {
				sbuffer.append("	/**" + V.LINE_SEPARATOR);
				sbuffer.append("	 * " + columnComments.get(i) + V.LINE_SEPARATOR);
				sbuffer.append("	 */" + V.LINE_SEPARATOR);
			}
			// A column is marked @Id when its name is in primaryKeys, so each column of a
			// composite key gets its own @Id.
			if (StringUtil.contains(primaryKeys.toArray(new String[primaryKeys.size()]), columnName)) {
				sbuffer.append("	@Id" + V.LINE_SEPARATOR);
			}
			sbuffer.append("	private " + sqlType2JavaType(colTypes.get(i)) + " " + columnName + ";" + V.LINE_SEPARATOR_DOUBLE);
		}
		sbuffer.append(V.LINE_SEPARATOR);
	}

	public static void processAllConstructor(String name, String comment, List<String> colnames, List<String> colTypes, List<String> colComments, StringBuffer sb) {
		sb.append("	/**" + V.LINE_SEPARATOR);
		sb.append("	 * 无参数构造方法" + V.LINE_SEPARATOR);
		sb.append("	 */" + V.LINE_SEPARATOR);
		sb.append("	public " + name + " () {" + V.LINE_SEPARATOR + "		super();" + V.LINE_SEPARATOR + "	}" + V.LINE_SEPARATOR_DOUBLE);
		
		sb.append("	/**" + V.LINE_SEPARATOR);
		sb.append("	 * 全参数构造方法" + V.LINE_SEPARATOR);
		for(int i = 0;i < colnames.size();i++){
			sb.append("	 * @param " + colnames.get(i)+ " " + (StringUtil.isNotBlank(colComments.get(i)) ? colComments.get(i) : "") + V.LINE_SEPARATOR);
		}
		sb.append("	 */" + V.LINE_SEPARATOR);
		sb.append("	public " + name + "(");
		for(int i = 0;i < colnames.size();i++){
	    	sb.append(sqlType2JavaType(colTypes.get(i)) + " " + colnames.get(i));
	    	// Commas go only between parameters.
	    	if(i < colnames.size() - 1){
	    		sb.append(", ");
	    	}
	    }
		sb.append(") {" + V.LINE_SEPARATOR);
		for(int i = 0;i < colnames.size();i++){
			sb.append("		this." + colnames.get(i) + " = " + colnames.get(i) + ";" + V.LINE_SEPARATOR);
		}
		sb.append("	}" + V.LINE_SEPARATOR_DOUBLE);
	}

	/**
	 * Emits a setter and a getter for each column, in column order, both typed by
	 * sqlType2JavaType.
	 */
	public static void processAllMethod(List<String> colnames, List<String> colTypes, List<String> colComments, StringBuffer sb) {
		// names like "nQd" keep their first letter lower case in accessor names
		String regex = "^[a-z][A-Z].*$";
		for (int i = 0; i < colnames.size(); i++) {
			String columnName = colnames.get(i);
			// For example userName does not match and gives setUserName and getUserName, while nQd
			// matches and gives setnQd and getnQd.
			String name = columnName.matches(regex) ? columnName:StringUtil.upperFirst(columnName);
			sb.append("	public void set" + name + "(" + sqlType2JavaType(colTypes.get(i)) + " " + colnames.get(i) + ") {" + V.LINE_SEPARATOR);
			sb.append("		this." + colnames.get(i) + " = " + colnames.get(i) + ";" + V.LINE_SEPARATOR);
			sb.append("	}" + V.LINE_SEPARATOR_DOUBLE);
			sb.append("	public " + sqlType2JavaType(colTypes.get(i)) + " get" + name + "() {" + V.LINE_SEPARATOR);
			sb.append("		return " + colnames.get(i) + ";" + V.LINE_SEPARATOR);
			sb.append("	}" + V.LINE_SEPARATOR_DOUBLE);
		}
	}

	/**
	 * Tests prefixes in this order with case-sensitive startsWith, so any length or precision
	 * suffix is ignored: decimal(19,2) gives BigDecimal, nvarchar gives String and datetime2 gives
	 * Date.
	 */
	public static String sqlType2JavaType(String sqlType) {
		if (sqlType.startsWith("bit")) {
			return "Boolean";
		} else if (sqlType.startsWith("tinyint")) {
			return "Byte";
		} else if (sqlType.startsWith("smallint")) {
			return "Short";
		} else if (sqlType.startsWith("int") || sqlType.startsWith("integer")) {
			return "Integer";
		} else if (sqlType.startsWith("bigint")) {
			return "Long";
		} else if (sqlType.startsWith("float")) {
			return "Float";
		} else if (sqlType.startsWith("decimal") || sqlType.startsWith("numeric")) {
			return "BigDecimal";
		} else if (sqlType.startsWith("double") || sqlType.startsWith("real") || sqlType.startsWith("money") || sqlType.startsWith("smallmoney")) {
			return "Double";
		} else if (sqlType.startsWith("varchar") || sqlType.startsWith("char") || sqlType.startsWith("nvarchar") || 
				sqlType.startsWith("nchar") || sqlType.startsWith("text") || sqlType.startsWith("longtext")) {
			return "String";
		} else if (sqlType.startsWith("datetime") || sqlType.startsWith("date") || sqlType.startsWith("timestamp")) {
			return "Date";
		} else if (sqlType.startsWith("image")) {
			// image maps to the boxed array Byte[], not byte[].
			return "Byte[]";
		}
		// Any other name, such as uniqueidentifier or an upper-case INT, throws; parseEntity
		// writes the file only at its end, so no file is produced for that table.
		throw new RuntimeException("Unknown Type: " + sqlType);
	}
}
