/*
 * Exception type that stores nothing itself; all five constructors pass their arguments straight
 * to PluginException, so only the class name distinguishes this failure.
 */
package cn.elbenix.common.jdbc.exception;

import cn.elbenix.common.exception.PluginException;

public class ResultSetReadException extends PluginException {
	private static final long serialVersionUID = 1L;

	public ResultSetReadException() {
		super();
	}

	/**
	 * Forwards the suppression and stack-trace flags to the superclass.
	 */
	public ResultSetReadException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public ResultSetReadException(String message, Throwable cause) {
		super(message, cause);
	}

	public ResultSetReadException(String message) {
		super(message);
	}

	public ResultSetReadException(Throwable cause) {
		super(cause);
	}
	
}
