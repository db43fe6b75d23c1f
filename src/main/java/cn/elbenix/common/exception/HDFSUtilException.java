/*
 * Gives failures a distinct type that callers can catch apart from other PluginException errors.
 * All five constructors hand their arguments unchanged to the parent, and the class holds no state
 * of its own.
 */
package cn.elbenix.common.exception;

public class HDFSUtilException extends PluginException {

	private static final long serialVersionUID = 1L;

	public HDFSUtilException() {
		super();
	}

	public HDFSUtilException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public HDFSUtilException(String message, Throwable cause) {
		super(message, cause);
	}

	public HDFSUtilException(String message) {
		super(message);
	}

	public HDFSUtilException(Throwable cause) {
		super(cause);
	}

}
