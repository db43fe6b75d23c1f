/*
 * Formats dates with SimpleDateFormat patterns and parses text of three accepted shapes back into
 * a Date, choosing the parser by the trimmed text's length and whether it contains a dot.
 */
package cn.elbenix.common;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

	/**
	 * 默认格式,与V.gson及GsonUtil的日期格式相同
	 */
	public static final String FMT_TIME = "yyyy-MM-dd HH:mm:ss";

	public static final String FMT_DATE = "yyyy-MM-dd";

	/**
	 * 按yyyy-MM-dd HH:mm:ss格式化
	 * 
	 * @param date
	 * @return
	 */
	public static String format(Date date) {
		return format(date, FMT_TIME);
	}

	public static String format(Date date, String pattern) {
		// A new SimpleDateFormat is made per call because instances hold mutable parsing state and
		// are not thread-safe.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 解析日期文本:yyyy-MM-dd HH:mm:ss、yyyy-MM-dd以及java.sql.Timestamp的文本(yyyy-MM-dd HH:mm:ss.fffffffff)
	 * 
	 * @param text
	 * @return
	 */
	public static Date parse(String text) {
		String value = text.trim();
		try {
			// Text of at most 10 characters, such as "2020-01-05", parses as a date only. A longer
			// text with a dot goes to Timestamp.valueOf, and any other to the full time pattern.
			if (value.length() <= FMT_DATE.length()) {
				return new SimpleDateFormat(FMT_DATE).parse(value);
			} else if (value.contains(".")) {
				// Timestamp.valueOf signals bad text with its own IllegalArgumentException, which
				// passes by the ParseException catch unwrapped.
				return new Date(Timestamp.valueOf(value).getTime());
			}
			return new SimpleDateFormat(FMT_TIME).parse(value);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Unparseable date: " + text, e);
		}
	}
}
