package cn.elbenix.common.exception;

/**
 * Thrown for HTTP response failures; it extends PluginException so callers catching the plugin base type
 * also catch this one.
 */
public class HttpResponseException extends PluginException {

	private static final long serialVersionUID = 1L;

	public HttpResponseException() {
		super();
	}

	/**
	 * Both flags pass to RuntimeException; enableSuppression false drops exceptions given to
	 * addSuppressed.
	 */
	public HttpResponseException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public HttpResponseException(String message, Throwable cause) {
		super(message, cause);
	}

	public HttpResponseException(String message) {
		super(message);
	}

	/**
	 * The message comes from cause.toString(), or stays null if cause is null.
	 */
	public HttpResponseException(Throwable cause) {
		super(cause);
	}

}
