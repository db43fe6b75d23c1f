package cn.elbenix.common.exception;

/**
 * Thrown for HTTP request failures; it extends PluginException so callers catching the plugin base type
 * also catch this one.
 */
public class HttpRequestException extends PluginException {

	private static final long serialVersionUID = 1L;

	public HttpRequestException() {
		super();
	}

	/**
	 * Both flags go to RuntimeException; writableStackTrace false leaves the stack trace empty.
	 */
	public HttpRequestException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public HttpRequestException(String message, Throwable cause) {
		super(message, cause);
	}

	public HttpRequestException(String message) {
		super(message);
	}

	/**
	 * The message is taken from cause.toString(), or is null when cause is null.
	 */
	public HttpRequestException(Throwable cause) {
		super(cause);
	}

}
