/*
 * Compresses HTML by finding pre, textarea and script blocks with a regex, copying them through
 * unchanged, and squeezing comments and whitespace only in the text between them, then trimming
 * the joined result.
 */
package cn.elbenix.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML工具类
 */
public class HtmlUtil {

	// pre、textarea、script的内容保持原样
	private static final Pattern KEEP = Pattern.compile("(?is)<(pre|textarea|script)\\b.*?</\\1\\s*>");

	/**
	 * 压缩HTML:去掉注释,连续的空白合并为一个空格,去掉首尾空白
	 * 
	 * @param html
	 * @return
	 */
	public static String compress(String html) {
		if (html == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		Matcher matcher = KEEP.matcher(html);
		int last = 0;
		// Each match appends the squeezed gap before it plus the block itself, and last moves to
		// the block's end so that the final append squeezes only the tail.
		while (matcher.find()) {
			sb.append(squeeze(html.substring(last, matcher.start()))).append(matcher.group());
			last = matcher.end();
		}
		return sb.append(squeeze(html.substring(last))).toString().trim();
	}

	private static String squeeze(String part) {
		// Comments go first so the spaces around them then collapse, e.g. "a <!-- x --> b" becomes
		// "a  b" and then "a b".
		return part.replaceAll("(?s)<!--.*?-->", "").replaceAll("\\s+", " ");
	}
}
