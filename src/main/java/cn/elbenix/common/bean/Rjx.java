/*
 * Builds JSON response objects as a HashMap filled through chainable setters, created only by the
 * json() factories because the constructor is private. The preset factories stamp statusCode and
 * message from an R constant. toString serializes the map with Gson using per-instance options,
 * and wraps the result as JSONP when a callback is set. The option fields are not map entries, so
 * they never appear in the output. Both write methods push text to a Writer and wrap any failure
 * in RjxException.
 */
package cn.elbenix.common.bean;

import cn.elbenix.common.StringUtil;
import cn.elbenix.common.Util;
import cn.elbenix.common.exception.RjxException;

import com.google.gson.GsonBuilder;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Rjx extends HashMap<String, Object> {
	
	private static final long serialVersionUID = 85770534203336137L;
	
	/**
	 * Serialization options are read on each toString call; the defaults use the date pattern
	 * shown, omit null-valued entries and leave HTML characters unescaped.
	 */
	protected String dateFormat = "yyyy-MM-dd HH:mm:ss";
	protected boolean serialNull = false;
	protected boolean disableHtmlEscaping = true;

	// 定义JSONP的回调参数字段
	protected String callback;
	
	private Rjx() {
	}

	public Rjx set(String key, Object value) {
		this.put(key, value);
		return this;
	}

	@Override
	public String toString() {
		// A new builder is made on each call, so setter changes apply to the next serialization.
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setDateFormat(this.dateFormat);
		if (this.serialNull) {
			gsonBuilder.serializeNulls();
		}
		if (this.disableHtmlEscaping) {
			gsonBuilder.disableHtmlEscaping();
		}

		// 设置了回调函数时转换为JSONP
		if (StringUtil.isNotBlank(callback)) {
			// Example: callback cb with entries {a:1} yields cb({"a":1}).
			return this.callback + "(" + gsonBuilder.create().toJson(this) + ")";
		} else {
			return gsonBuilder.create().toJson(this);
		}
	}

	public String toJson() {
		return this.toString();
	}

	public String jsonValue() {
		return this.toString();
	}

	public Map<String, Object> getMap() {
		Map<String, Object> jsonMap = new HashMap<>();
		// Returns a shallow copy as a plain HashMap, so adding or removing keys in it leaves this
		// object unchanged.
		jsonMap.putAll(this);
		return jsonMap;
	}

	public Map<String, Object> toMap() {
		return this.getMap();
	}

	/**
	 * Flushes in finally even when append fails; a flush failure is also wrapped in RjxException
	 * and replaces any earlier exception.
	 */
	public void write(Writer writer) {
		try {
			String jsonValue = this.jsonValue();
			writer.append(jsonValue);
		} catch (Exception e) {
			throw new RjxException(e);
		} finally {
			try {
				writer.flush();
			} catch (Exception e) {
				throw new RjxException(e);
			}
		}
	}

	public Rjx setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
		return this;
	}

	public Rjx setSerialNull(boolean serialNull) {
		this.serialNull = serialNull;
		return this;
	}

	public Rjx setDisableHtmlEscaping(boolean disableHtmlEscaping) {
		this.disableHtmlEscaping = disableHtmlEscaping;
		return this;
	}

	public static Rjx json() {
		return new Rjx();
	}
	
	public static Rjx json(Map<String, Object> jsonMap) {
		Rjx rjx = new Rjx();
		rjx.putAll(jsonMap);
		return rjx;
	}
	
	public static Rjx jsonOk() {
		// Yields statusCode 200 and message OK, since R.message() returns the constant name.
		return json().setStatusCode(R.OK.intValue()).setMessage(R.OK.message());
	}
	
	public static Rjx jsonErr() {
		return json().setStatusCode(R.ERROR.intValue()).setMessage(R.ERROR.message());
	}
	
	public static Rjx jsonTimeout() {
		return json().setStatusCode(R.TIMEOUT.intValue()).setMessage(R.TIMEOUT.message());
	}
	
	public static Rjx jsonNotFound() {
		return json().setStatusCode(R.NOTFOUND.intValue()).setMessage(R.NOTFOUND.message());
	}

	public static void main(String[] args) throws FileNotFoundException {
		Writer NotFound = new PrintWriter(new FileOutputStream("D:/NotFound.json"));
		Writer Timeout = new PrintWriter(new FileOutputStream("D:/Timeout.json"));
		Writer Ok = new PrintWriter(new FileOutputStream("D:/Ok.json"));
		Writer Error = new PrintWriter(new FileOutputStream("D:/Error.json"));
		
		jsonNotFound().write(NotFound);
		jsonTimeout().write(Timeout);
		jsonOk().write(Ok);
		jsonErr().write(Error);
	}
	
	// 设置返回状态码
	public Rjx setStatusCode(int status) {
		put("statusCode", status);
		return this;
	}
	
	// 返回状态码
	public int getStatusCode() {
		// Throws if statusCode is missing, because the null would be unboxed, or if it holds a
		// non-Integer.
		return (Integer) get("statusCode");
	}
	
	// 设置返回消息
	public Rjx setMessage(String message) {
		put("message", message);
		return this;
	}
	
	// 返回消息
	public String getMessage() {
		return (String) get("message");
	}
	
	// 设置主体
	public Rjx setBody(Object body) {
		put("body", body);
		return this;
	}

	// 主体
	public Object getBody() {
		return get("body");
	}
	
	// 设置datas
	public Rjx setDatas(Object datas) {
		put("datas", datas);
		return this;
	}

	// datas
	public Object getDatas() {
		return get("datas");
	}

	public String getForward() {
		Object datas = get("datas");
		// Returns null unless datas is a Map; the forward value is cast to String.
		if ((datas != null) && (datas instanceof Map)) {
			return (String) ((Map<?, ?>) datas).get("forward");
		}
		return null;
	}

	public String getRedirect() {
		Object datas = get("datas");
		if ((datas != null) && (datas instanceof Map)) {
			return (String) ((Map<?, ?>) datas).get("redirect");
		}
		return null;
	}

	// 设置args
	public Rjx setArgs(Object args) {
		put("args", args);
		return this;
	}
	
	// 修改回调函数
	public Rjx setCallback(String callback) {
		this.callback = callback;
		return this;
	}
	
	// 设置消息
	public Rjx setMessages(String... messages) {
		// Starts from a copy of any existing messages list, so earlier entries are kept; blank
		// arguments are dropped.
		List<String> list = new ArrayList<>();
		@SuppressWarnings("unchecked")
		List<String> tmpList = (List<String>) get("messages");
		if (tmpList != null) {
			for (String obj : tmpList) {
				list.add(obj);
			}
		}
		for (String message : messages) {
			if (StringUtil.isNotBlank(message)) {
				list.add(message);
			}
		}
		put("messages", list);

		// The first argument becomes message only when message is blank, and it is used even if it
		// is blank itself, since the filtering above applies only to the list.
		if ((messages.length > 0) && (StringUtil.isBlank(getMessage()))) {
			setMessage(messages[0]);
		}

		return this;
	}
	
	// 判断是否正确返回
	public boolean isOk() {
		// The stored statusCode goes through Util.objTo with Integer and 0, then is compared to
		// 200.
		Integer statusCode = Util.objTo(get("statusCode"), Integer.class, 0);
		if (statusCode.intValue() == R.OK.intValue()) {
			return true;
		}
		return false;
	}

	// 判断是否符合特定条件
	public boolean is(R r) {
		// Same check as isOk against any R code; for example, is(R.NOTFOUND) is true when
		// statusCode is 400.
		Integer statusCode = Util.objTo(get("statusCode"), Integer.class, 0);
		if (statusCode.intValue() == r.intValue()) {
			return true;
		}
		return false;
	}
	
	// 输出写流
	public static void write(String string, Writer writer) {
		try {
			writer.append(string);
		} catch (Exception e) {
			throw new RjxException(e);
		} finally {
			try {
				writer.flush();
			} catch (Exception e) {
				throw new RjxException(e);
			}
		}
	}
}
