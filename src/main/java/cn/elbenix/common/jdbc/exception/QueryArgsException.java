/*
 * Exception type adding no state; each constructor delegates directly to the matching
 * PluginException constructor, so catching by this class is the only way to tell it apart.
 */
package cn.elbenix.common.jdbc.exception;

import cn.elbenix.common.exception.PluginException;

public class QueryArgsException extends PluginException {
	private static final long serialVersionUID = 1L;

	public QueryArgsException() {
		super();
	}

	/**
	 * Hands both flags to the superclass as received.
	 */
	public QueryArgsException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public QueryArgsException(String message, Throwable cause) {
		super(message, cause);
	}

	public QueryArgsException(String message) {
		super(message);
	}

	public QueryArgsException(Throwable cause) {
		super(cause);
	}
	
}
