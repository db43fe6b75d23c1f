package cn.elbenix.common.exception;

/**
 * Unchecked base of the library's exceptions, so one handler of this type catches all of them.
 */
public class PluginException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PluginException() {
		super();
	}

	/**
	 * Both flags pass to RuntimeException; the subclasses forward theirs here unchanged.
	 */
	public PluginException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public PluginException(String message, Throwable cause) {
		super(message, cause);
	}

	public PluginException(String message) {
		super(message);
	}

	/**
	 * The message becomes cause.toString(), or null when cause is null.
	 */
	public PluginException(Throwable cause) {
		super(cause);
	}

}
