/*
 * Exception type with no state of its own; each constructor hands its arguments unchanged to
 * PluginException, so only the class tells which failure occurred.
 */
package cn.elbenix.common.jdbc.exception;

import cn.elbenix.common.exception.PluginException;

public class MustBeMultiRowException extends PluginException {
	private static final long serialVersionUID = 1L;

	public MustBeMultiRowException() {
		super();
	}

	/**
	 * Passes the suppression and stack-trace flags through as given.
	 */
	public MustBeMultiRowException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public MustBeMultiRowException(String message, Throwable cause) {
		super(message, cause);
	}

	public MustBeMultiRowException(String message) {
		super(message);
	}

	public MustBeMultiRowException(Throwable cause) {
		super(cause);
	}
	
}
