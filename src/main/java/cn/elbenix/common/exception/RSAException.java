package cn.elbenix.common.exception;

/**
 * Thrown for RSA failures; it extends PluginException so callers catching the plugin base type
 * also catch this one.
 */
public class RSAException extends PluginException {

	private static final long serialVersionUID = 1L;

	public RSAException() {
		super();
	}

	/**
	 * Both flags go to RuntimeException; writableStackTrace false skips the stack trace.
	 */
	public RSAException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public RSAException(String message, Throwable cause) {
		super(message, cause);
	}

	public RSAException(String message) {
		super(message);
	}

	/**
	 * The message is cause.toString(), or null for a null cause.
	 */
	public RSAException(Throwable cause) {
		super(cause);
	}

}
