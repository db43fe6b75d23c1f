/*
 * Exception type with no fields beyond serialVersionUID; every constructor forwards its arguments
 * as they are to PluginException, so callers tell it apart by class alone.
 */
package cn.elbenix.common.jdbc.exception;

import cn.elbenix.common.exception.PluginException;

public class MustBeOneRowException extends PluginException {
	private static final long serialVersionUID = 1L;

	public MustBeOneRowException() {
		super();
	}

	/**
	 * Forwards the suppression and stack-trace flags unchanged.
	 */
	public MustBeOneRowException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public MustBeOneRowException(String message, Throwable cause) {
		super(message, cause);
	}

	public MustBeOneRowException(String message) {
		super(message);
	}

	public MustBeOneRowException(Throwable cause) {
		super(cause);
	}
	
}
