/*
 * Sends GET and POST requests through HttpURLConnection and returns the response body as text. The
 * get and post overloads fill in null parameters, headers and proxy and each end in one full
 * method. GET appends the UTF-8 encoded query string to the URL, while POST writes a form or raw
 * text body. Both read the reply through responseBody, which picks the charset from the
 * Content-Type header or from a charset= declaration in the body. Both wrap every failure in
 * HttpRequestException. The remaining static methods convert between parameter maps and query
 * strings.
 */
package cn.elbenix.common;

import cn.elbenix.common.exception.HttpRequestException;
import cn.elbenix.common.exception.HttpResponseException;
import cn.elbenix.common.exception.HttpUrlEncodingException;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtil {

	public static String get(String requestUrl) throws HttpRequestException {
		return get(requestUrl, null, null, null);
	}

	public static String get(String requestUrl, Map<String, Object> parameters) throws HttpRequestException {
		return get(requestUrl, parameters, null, null);
	}

	public static String get(String requestUrl, Map<String, Object> parameters, Map<String, String> header) throws HttpRequestException {
		return get(requestUrl, parameters, header, null);
	}

	public static String get(String requestUrl, Map<String, Object> parameters, Map<String, String> header, Proxy proxy) throws HttpRequestException {
		HttpURLConnection connection = null;
		try {
			String requestBody = toQueryString(parameters, "utf-8");
			requestUrl += (requestUrl.contains("?") ? (requestUrl.endsWith("&") ? "" : "&") : "?") + requestBody;
			URL getUrl = new URL(requestUrl);
			connection = (HttpURLConnection) (proxy == null ? getUrl.openConnection() : getUrl.openConnection(proxy));
			// 设置请求方式
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Accept-Charset", "utf-8");
			connection.setRequestProperty("Content-Type", "text/plain");
			if (header != null) {
				for (String key : header.keySet()) {
					// Caller headers are set after the defaults, so a header such as Content-Type
					// replaces the value set above.
					connection.setRequestProperty(key, header.get(key));
				}
			}
			connection.connect();
			return responseBody(connection);
		} catch (Exception e) {
			throw new HttpRequestException("HTTP(GET)请求异常", e);
		} finally {
			if (connection != null) {
				// The connection is released only after responseBody has read the whole reply, on
				// success and on failure alike.
				connection.disconnect();
			}
		}
	}

	public static String post(String requestUrl) throws HttpRequestException {
		return post(requestUrl, (Map<String, Object>) null);
	}

	public static String post(String requestUrl, Map<String, Object> parameters) throws HttpRequestException {
		return post(requestUrl, parameters, null);
	}

	public static String post(String requestUrl, Map<String, Object> parameters, Map<String, String> headers) throws HttpRequestException {
		return post(requestUrl, parameters, headers, null);
	}

	public static String post(String requestUrl, Map<String, Object> parameters, Map<String, String> headers, Proxy proxy) throws HttpRequestException {
		// The form body is URL-encoded as UTF-8, like the query string built for GET.
		return post(requestUrl, toQueryString(parameters, "utf-8"), headers, proxy);
	}
	/**
	 * 
	 * @param requestUrl
	 *            url
	 * @param text
	 *            内容
	 * @param headers
	 * @param proxy
	 *            代理 可以为null
	 * @return String
	 * @throws HttpRequestException
	 */
	public static String post(String requestUrl, String text, Map<String, String> headers, Proxy proxy) throws HttpRequestException {
		HttpURLConnection connection = null;
		try {
			// getBytes without a charset uses the platform default, and Content-Length counts
			// these bytes, not characters.
			byte[] bytes = (text == null ? "" : text).getBytes();
			URL postUrl = new URL(requestUrl);
			connection = (HttpURLConnection) (proxy == null ? postUrl.openConnection() : postUrl.openConnection(proxy));
			// 设置url请求方式 ‘get’ 或者 ‘post’
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);// 不接收缓存
			connection.setInstanceFollowRedirects(true);
			connection.setRequestProperty("Accept-Charset", "utf-8");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
			if (headers != null) {
				for (String key : headers.keySet()) {
					// Caller headers come after the defaults and so override them, Content-Length
					// included.
					connection.setRequestProperty(key, headers.get(key));
				}
			}
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();// 获取输出流
			out.write(bytes);
			// The body is written and the stream closed before responseBody reads the reply.
			out.close();
			return responseBody(connection);
		} catch (Exception e) {
			throw new HttpRequestException("HTTP(POST)请求异常", e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 获取HTTP请求结果的内容，编码自动判断
	 * 
	 * @param connection
	 * @return
	 * @throws HttpResponseException
	 */
	private static String responseBody(HttpURLConnection connection) throws HttpResponseException {
		try {
			byte[] bytes = FileUtil.streamToBytes(connection.getInputStream());
			// 响应内容
			// 获取响应头信息Content-Type
			String strHtml = null;
			String responseCharsetName = null;
			// "text/html; charset=GBK" splits into "text/html" and "charset=GBK", giving GBK; an
			// encoding= parameter is taken the same way, and if both appear the later one wins.
			String contentType = connection.getContentType() != null ? connection.getContentType() : "";
			for (String type : contentType.split(";")) {
				type = type.trim();
				if (type.startsWith("charset=")) {
					responseCharsetName = type.split("=", 2)[1];
				} else if (type.startsWith("encoding=")) {
					responseCharsetName = type.split("=", 2)[1];
				}
			}
			// 如果Content-Type没有编码信息则在<meta/>标签取charset编码
			if (responseCharsetName == null || responseCharsetName.trim().length() == 0) {
				// The body is decoded as UTF-8 to search for a declaration, and this text is also
				// the result when none is found.
				strHtml = new String(bytes, "UTF-8");
				// 截取头部<meta>信息
				String regex = "charset=[\"']?([^\"'>]+)";
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(strHtml);
				// Only the first match counts: the declaration in the head, not a later "charset="
				// in the body.
				if (matcher.find()) {
					String metaCharsetName = matcher.group(1);
					if (metaCharsetName != null && metaCharsetName.trim().length() > 0) {
						responseCharsetName = metaCharsetName;
					}
				}
			}
			// 解析Html编码
			if (responseCharsetName == null || responseCharsetName.trim().length() == 0) {
				return strHtml;
			} else {
				// An unknown charset name makes this constructor throw, which surfaces as
				// HttpResponseException.
				return new String(bytes, responseCharsetName);
			}
		} catch (Exception e) {
			throw new HttpResponseException("获取HTTP请求响应结果异常", e);
		}
	}

	/**
	 * 
	 * 把查询字符串QueryString转换为Map(未解码)
	 * 
	 * @param queryString
	 *            String
	 * @return Map<String,String[]>
	 */
	public static Map<String, String[]> toParameters(String queryString) {
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		// "a=1&a=&b&&c=x=y" gives a to [1, null], b to [null] and c to [x=y]: empty segments are
		// skipped, the split stops at the first "=", blank values become null, and repeated keys
		// keep their order.
		for (String str : queryString.split("&")) {
			if (StringUtil.isNotEmpty(str)) {
				String[] kv = str.split("=", 2);
				List<String> list = map.get(kv[0]);
				if (list == null) {
					list = new ArrayList<String>();
				}
				list.add(kv.length > 1 && StringUtil.isNotBlank(kv[1]) ? kv[1] : null);
				map.put(kv[0], list);
			}
		}
		Map<String, String[]> params = new HashMap<String, String[]>();
		for (String key : map.keySet()) {
			List<String> list = map.get(key);
			params.put(key, list.toArray(new String[list.size()]));
		}

		return params;
	}

	/**
	 * Map<String/Object,String/Object/String[]/Object[]>->String=a&String=b&...(未编码)
	 * 
	 * @param parameters
	 * @return
	 */
	public static String toQueryString(Map<?, ?> parameters) {
		if (parameters == null) {
			return "";
		}
		List<String> params = new ArrayList<String>();
		for (Object key : parameters.keySet()) {
			Object val = parameters.get(key);
			String sKey = String.valueOf(key);
			// An Object[] value expands into one pair per element; anything else, primitive arrays
			// included, is one value; a null value or an empty array yields "key=". For example
			// {ids: [1, 2], q: null} gives "ids=1&ids=2&q=" in the map's iteration order.
			Object[] sVals = val == null ? null : (val instanceof Object[] ? (Object[]) val : new Object[] { val });
			if (sVals != null && sVals.length > 0) {
				for (Object sVal : sVals) {
					params.add(sKey + "=" + (sVal == null ? "" : sVal));
				}
			} else {
				params.add(sKey + "=");
			}
		}
		return StringUtil.join("&", params);
	}

	/**
	 * [{key:String/Object,value:String/Object/String[]/Object[]}...]=URL Encode=>key=value&...<br/>
	 * 
	 * @param parameters
	 * @param encode
	 * @return
	 */
	public static String toQueryString(Map<?, ?> parameters, String encode) throws HttpUrlEncodingException {
		try {
			if (parameters == null) {
				return "";
			}
			// 编码集合
			List<String> params = new ArrayList<String>();
			for (Object key : parameters.keySet()) {
				Object val = parameters.get(key);
				String sKey = String.valueOf(key);
				// Same expansion as the unencoded version, except that each value goes through
				// URLEncoder, so "a b&c" becomes "a+b%26c".
				Object[] sVals = val == null ? null : (val instanceof Object[] ? (Object[]) val : new Object[] { val });
				if (sVals != null && sVals.length > 0) {
					for (Object sVal : sVals) {
						// Values are encoded with the encode parameter; keys are never encoded.
						params.add(sKey + "=" + (sVal == null ? "" : URLEncoder.encode(String.valueOf(sVal), encode)));
					}
				} else {
					params.add(sKey + "=");
				}
			}
			return StringUtil.join("&", params);
		} catch (UnsupportedEncodingException e) {
			// Raised when encode names a charset the runtime does not support.
			throw new HttpUrlEncodingException("查询字符串URL编码异常", e);
		}
	}

}
