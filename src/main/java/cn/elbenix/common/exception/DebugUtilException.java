/*
 * Gives failures a separate exception type under PluginException, so callers can catch them
 * specifically. Each constructor delegates unchanged to the parent constructor with the same
 * arguments, and no state is added.
 */
package cn.elbenix.common.exception;

public class DebugUtilException extends PluginException {

	private static final long serialVersionUID = 1L;

	public DebugUtilException() {
		super();
	}

	public DebugUtilException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public DebugUtilException(String message, Throwable cause) {
		super(message, cause);
	}

	public DebugUtilException(String message) {
		super(message);
	}

	public DebugUtilException(Throwable cause) {
		super(cause);
	}

}
