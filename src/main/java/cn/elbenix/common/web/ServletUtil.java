/*
 * Works out a client's address from a request by checking forwarding headers in a fixed order
 * before falling back to the connection's peer address.
 */
package cn.elbenix.common.web;

import cn.elbenix.common.StringUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * Servlet工具类
 */
public class ServletUtil {

	// 代理转发客户端地址的请求头,按顺序查找
	private static final String[] IP_HEADERS = { "X-Forwarded-For", "X-Real-IP", "Proxy-Client-IP", "WL-Proxy-Client-IP" };

	/**
	 * 客户端地址:先取代理的转发请求头(X-Forwarded-For取第一个地址),都没有时取连接的地址
	 * 
	 * @param request
	 * @return
	 */
	public static String remoteIp(HttpServletRequest request) {
		for (String header : IP_HEADERS) {
			String ip = request.getHeader(header);
			if (StringUtil.isNotBlank(ip) && !"unknown".equalsIgnoreCase(ip.trim())) {
				// For a header "a, b" this returns "a". A blank header or the literal "unknown"
				// moves on to the next header.
				return ip.split(",")[0].trim();
			}
		}
		return request.getRemoteAddr();
	}
}
