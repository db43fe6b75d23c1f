/*
 * Static helpers that write controller responses. response appends a string to a Writer, flushes
 * it and logs it; the JSON helpers build an Rjx with a status code, message, body or extra keys
 * and let it write itself; down sends a file as a download, and remoteIp delegates to ServletUtil.
 */
package cn.elbenix.common.web;

import cn.elbenix.common.FileUtil;
import cn.elbenix.common.StringUtil;
import cn.elbenix.common.bean.R;
import cn.elbenix.common.bean.Rjx;
import cn.elbenix.common.bean.V;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class M {

	/**
	 * Logging happens only after append and flush succeed; an IOException is rethrown unchecked
	 * with the message ResponseWriterError.
	 */
	public static void response(Writer writer, String string) {
		try {
			writer.append(string);
			writer.flush();
			V.logger.info("response>>" + string);
		} catch (IOException e) {
			throw new RuntimeException("ResponseWriterError", e);
		}
	}

	/**
	 * Serializes with StringUtil.toJson and goes through response, so this path gets logged there.
	 */
	public static void responseJson(Writer writer, Object obj) {
		response(writer, StringUtil.toJson(obj));
	}

	/**
	 * Overloads are chosen by compile-time type: an Rjx held in an Object variable goes to the
	 * toJson overload instead of here.
	 */
	public static void responseJson(Writer writer, Rjx rajax) {
		rajax.write(writer);
	}

	public static void responseJson(Writer writer, int statusCode) {
		Rjx.json().setStatusCode(statusCode).write(writer);
	}

	public static void responseJson(Writer writer, int statusCode, Object body) {
		Rjx.json().setStatusCode(statusCode).setBody(body).write(writer);
	}

	/**
	 * A String third argument picks this overload over the Object body one, so responseJson(w,
	 * 200, "done") sets the message, not the body.
	 */
	public static void responseJson(Writer writer, int statusCode, String message) {
		Rjx.json().setStatusCode(statusCode).setMessage(message).write(writer);
	}

	public static void responseJson(Writer writer, int statusCode, String message, Object body) {
		Rjx.json().setStatusCode(statusCode).setMessage(message).setBody(body).write(writer);
	}

	public static void responseOk(Writer writer) {
		Rjx.jsonOk().write(writer);
	}

	public static void responseOk(Writer writer, Object body) {
		Rjx.jsonOk().setBody(body).write(writer);
	}

	/**
	 * The same rule applies here: a String second argument lands in this overload as the message.
	 */
	public static void responseOk(Writer writer, String message) {
		Rjx.jsonOk().setMessage(message).write(writer);
	}

	public static void responseOk(Writer writer, String message, Object body) {
		Rjx.jsonOk().setMessage(message).setBody(body).write(writer);
	}

	public static void responseNotFound(Writer writer) {
		Rjx.jsonNotFound().write(writer);
	}

	public static void responseNotFound(Writer writer, String message) {
		Rjx.jsonNotFound().setMessage(message).write(writer);
	}

	public static void responseTimeout(Writer writer) {
		Rjx.jsonTimeout().write(writer);
	}

	public static void responseTimeout(Writer writer, String message) {
		Rjx.jsonTimeout().setMessage(message).write(writer);
	}

	public static void responseErr(Writer writer) {
		Rjx.jsonErr().write(writer);
	}

	public static void responseErr(Writer writer, String message) {
		Rjx.jsonErr().setMessage(message).write(writer);
	}

	/**
	 * Puts the status under the statusCode key with set, then adds the navigation keys, which are
	 * written even when their values are empty strings.
	 */
	public static void dwzJson(Writer writer, int statusCode, String message, String navTabId, String rel, String callbackType, String forwardUrl) {
		Rjx rajax = Rjx.json().set("statusCode", statusCode).setMessage(message).set("navTabId", navTabId).set("rel", rel).set("callbackType", callbackType).set("forwardUrl", forwardUrl);
		responseJson(writer, rajax);
	}

	public static void dwzJson(Writer writer, int statusCode, String message, String navTabId, String rel, String callbackType, String forwardUrl, Map<String, Object> datas) {
		Rjx rajax = Rjx.json().set("statusCode", statusCode).setMessage(message).set("navTabId", navTabId).set("rel", rel).set("callbackType", callbackType).set("forwardUrl", forwardUrl).set("datas", datas);
		responseJson(writer, rajax);
	}

	public static void dwzOk(Writer writer, String navTabId, String callbackType) {
		// The shorthand forms take the status from R, use a fixed message, and fill every unused
		// key with an empty string.
		dwzJson(writer, R.OK.intValue(), "操作成功", navTabId, "", callbackType, "");
	}

	public static void dwzOk(Writer writer, String navTabId) {
		dwzJson(writer, R.OK.intValue(), "操作成功", navTabId, "", "", "");
	}

	public static void dwzOk(Writer writer) {
		dwzJson(writer, R.OK.intValue(), "操作成功", "", "", "", "");
	}

	public static void dwzErr(Writer writer) {
		dwzJson(writer, R.ERROR.intValue(), "操作失败", "", "", "", "");
	}

	public static void dwzTimeout(Writer writer) {
		dwzJson(writer, R.TIMEOUT.intValue(), "操作超时", "", "", "", "");
	}

	public static void dwzNotFound(Writer writer) {
		dwzJson(writer, R.NOTFOUND.intValue(), "资源不存在", "", "", "", "");
	}

	public static void dwzErr(Writer writer, String message) {
		dwzJson(writer, R.ERROR.intValue(), message, "", "", "", "");
	}

	/**
	 * A missing file raises FileNotFoundException with the absolute path, and that and every other
	 * failure surface as a RuntimeException. The whole file is read into memory so Content-Length
	 * can be its exact byte count.
	 */
	public static void down(HttpServletResponse response, File file, String contentType) {
		try {
			if (!file.exists()) {
				throw new FileNotFoundException(file.getAbsolutePath());
			}

			byte[] bytes = FileUtil.fileToBytes(file);
			// Clears headers and buffered output set earlier, so it has to run before the new
			// headers are added.
			response.reset();
			// re-encode the UTF-8 file name bytes as ISO8859-1 for the header
			response.addHeader("Content-Disposition", "attachment;filename=" + new String(file.getName().getBytes("UTF-8"), "ISO8859-1"));
			response.addHeader("Content-Length", String.valueOf(bytes.length));
			response.setContentType(contentType);
			ServletOutputStream sos = response.getOutputStream();
			sos.write(bytes);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	public static String remoteIp(HttpServletRequest request) {
		return ServletUtil.remoteIp(request);
	}
}
