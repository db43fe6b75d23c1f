/*
 * Gives failures a separate type that callers can catch alone or through PluginException. Each
 * constructor hands its arguments unchanged to the parent constructor, and the class adds nothing
 * further.
 */
package cn.elbenix.common.exception;

public class ZipUtilException extends PluginException {

	private static final long serialVersionUID = 1L;

	public ZipUtilException() {
		super();
	}

	public ZipUtilException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public ZipUtilException(String message, Throwable cause) {
		super(message, cause);
	}

	public ZipUtilException(String message) {
		super(message);
	}

	public ZipUtilException(Throwable cause) {
		super(cause);
	}

}
