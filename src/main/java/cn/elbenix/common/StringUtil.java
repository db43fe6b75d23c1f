package cn.elbenix.common;

import cn.elbenix.common.bean.V;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * 是否为空白(null或者去掉首尾空白后长度为0),任意对象按String.valueOf判断
	 * 
	 * @param obj
	 * @return
	 */
	public static boolean isBlank(Object obj) {
		// String.valueOf turns any object into text, so an object whose toString is blank also
		// counts as blank.
		return obj == null || String.valueOf(obj).trim().length() == 0;
	}

	public static boolean isNotBlank(Object obj) {
		return !isBlank(obj);
	}

	/**
	 * 是否为空(null或者长度为0)
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 首字母大写
	 * 
	 * @param str
	 * @return
	 */
	public static String upperFirst(String str) {
		if (isEmpty(str)) {
			return str;
		}
		// Only the first char changes; toUpperCase without arguments follows the default locale.
		return str.substring(0, 1).toUpperCase() + str.substring(1);
	}

	/**
	 * 数组中是否包含指定的字符串(区分大小写)
	 * 
	 * @param array
	 * @param str
	 * @return
	 */
	public static boolean contains(String[] array, String str) {
		if (array == null) {
			return false;
		}
		for (String item : array) {
			// A null entry matches only a null str.
			if (item == null ? str == null : item.equals(str)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否为整数,如"-12"
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isInt(String str) {
		// The text is trimmed first, so " 12 " passes; only the form is checked, with any number
		// of digits.
		return str != null && str.trim().matches("^[-+]?\\d+$");
	}

	/**
	 * 是否为小数,如"-12.5"
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isFloat(String str) {
		// At least one digit must follow the dot: ".5" passes, while "12." and "12" do not.
		return str != null && str.trim().matches("^[-+]?\\d*\\.\\d+$");
	}

	/**
	 * 对象转JSON(日期格式yyyy-MM-dd HH:mm:ss)
	 * 
	 * @param obj
	 * @return
	 */
	public static String toJson(Object obj) {
		return V.gson.toJson(obj);
	}

	/**
	 * 将value覆盖在格式的尾部,如value为"123",format为"NO_00000"时返回"NO_00123"<br>
	 * value不短于format时返回value
	 * 
	 * @param value
	 * @param format
	 * @return
	 */
	public static String formatLength(String value, String format) {
		// Throws NullPointerException if either argument is null.
		if (value.length() >= format.length()) {
			return value;
		}
		// Keeps the first format.length() - value.length() characters of format: 8 - 3 = 5 gives
		// "NO_00", then "123" is added.
		return format.substring(0, format.length() - value.length()) + value;
	}

	/**
	 * 以sep连接集合中的元素
	 * 
	 * @param sep
	 * @param collection
	 * @return
	 */
	public static String join(String sep, Collection<?> collection) {
		return join(sep, "", "", collection);
	}

	public static String join(String sep, String prefix, Collection<?> collection) {
		return join(sep, prefix, "", collection);
	}

	public static String join(String sep, String prefix, String suffix, String[] array) {
		// A null array becomes a null collection, which yields "".
		return join(sep, prefix, suffix, array == null ? null : Arrays.asList(array));
	}

	/**
	 * 以sep连接集合中的元素,前后加上prefix与suffix<br>
	 * 集合为null或者空时返回"",不加prefix与suffix
	 * 
	 * @param sep
	 * @param prefix
	 * @param suffix
	 * @param collection
	 * @return
	 */
	public static String join(String sep, String prefix, String suffix, Collection<?> collection) {
		// Returning "" without prefix and suffix keeps a caller from getting a bare "(" and ")"
		// around nothing.
		if (collection == null || collection.isEmpty()) {
			return "";
		}
		// A null prefix throws NullPointerException here, but only for a non-empty collection.
		StringBuilder sb = new StringBuilder(prefix);
		Iterator<?> it = collection.iterator();
		while (it.hasNext()) {
			// Elements are appended through String.valueOf, so a null element becomes "null".
			sb.append(it.next());
			if (it.hasNext()) {
				sb.append(sep);
			}
		}
		return sb.append(suffix).toString();
	}

	/**
	 * 将item重复count次,以sep连接,前后加上prefix与suffix,如join("?", ", ", 2, " (", ")")返回" (?, ?)"<br>
	 * count不大于0时返回""
	 * 
	 * @param item
	 * @param sep
	 * @param count
	 * @param prefix
	 * @param suffix
	 * @return
	 */
	public static String join(String item, String sep, int count, String prefix, String suffix) {
		// count <= 0 becomes null so the empty rule applies; Collections.nCopies itself throws
		// IllegalArgumentException on a negative count.
		return join(sep, prefix, suffix, count > 0 ? Collections.nCopies(count, item) : null);
	}
}
