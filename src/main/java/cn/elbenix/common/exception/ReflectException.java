package cn.elbenix.common.exception;

/**
 * Thrown for reflection failures; it extends PluginException so callers catching the plugin base type
 * also catch this one.
 */
public class ReflectException extends PluginException {

	private static final long serialVersionUID = 1L;

	public ReflectException() {
		super();
	}

	/**
	 * Both flags go to RuntimeException; enableSuppression false ignores exceptions added as
	 * suppressed.
	 */
	public ReflectException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public ReflectException(String message, Throwable cause) {
		super(message, cause);
	}

	public ReflectException(String message) {
		super(message);
	}

	/**
	 * The message comes from cause.toString(), or is null when cause is null.
	 */
	public ReflectException(Throwable cause) {
		super(cause);
	}

}
