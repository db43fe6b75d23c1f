/*
 * Gives failures a separate type under PluginException, so callers can catch them on their own.
 * Each constructor passes its arguments unchanged to the parent, and the class adds nothing else.
 */
package cn.elbenix.common.exception;

public class RjxException extends PluginException {

	private static final long serialVersionUID = 1L;

	public RjxException() {
		super();
	}

	public RjxException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public RjxException(String message, Throwable cause) {
		super(message, cause);
	}

	public RjxException(String message) {
		super(message);
	}

	public RjxException(Throwable cause) {
		super(cause);
	}

}
