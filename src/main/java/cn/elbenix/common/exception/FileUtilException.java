package cn.elbenix.common.exception;

/**
 * Thrown for FileUtil failures; it extends PluginException so callers catching the plugin base type
 * also catch this one.
 */
public class FileUtilException extends PluginException {

	private static final long serialVersionUID = 1L;

	public FileUtilException() {
		super();
	}

	/**
	 * Both flags go straight to RuntimeException; writableStackTrace false skips filling in the
	 * stack trace.
	 */
	public FileUtilException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public FileUtilException(String message, Throwable cause) {
		super(message, cause);
	}

	public FileUtilException(String message) {
		super(message);
	}

	/**
	 * The message becomes cause.toString(), or null when cause is null.
	 */
	public FileUtilException(Throwable cause) {
		super(cause);
	}

}
