package cn.elbenix.common.exception;

/**
 * Thrown for serialization failures; it extends PluginException so callers catching the plugin base type
 * also catch this one.
 */
public class SerializeException extends PluginException {

	private static final long serialVersionUID = 1L;

	public SerializeException() {
		super();
	}

	/**
	 * Both flags pass to RuntimeException; writableStackTrace false leaves no stack trace.
	 */
	public SerializeException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public SerializeException(String message, Throwable cause) {
		super(message, cause);
	}

	public SerializeException(String message) {
		super(message);
	}

	/**
	 * The message becomes cause.toString(), or null if cause is null.
	 */
	public SerializeException(Throwable cause) {
		super(cause);
	}

}
