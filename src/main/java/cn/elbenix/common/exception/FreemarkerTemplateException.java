package cn.elbenix.common.exception;

/**
 * Thrown for FreemarkerTemplate failures; it extends PluginException so callers catching the plugin base type
 * also catch this one.
 */
public class FreemarkerTemplateException extends PluginException {

	private static final long serialVersionUID = 1L;

	public FreemarkerTemplateException() {
		super();
	}

	/**
	 * Both flags go straight to RuntimeException; enableSuppression false makes addSuppressed
	 * ignore added exceptions.
	 */
	public FreemarkerTemplateException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public FreemarkerTemplateException(String message, Throwable cause) {
		super(message, cause);
	}

	public FreemarkerTemplateException(String message) {
		super(message);
	}

	/**
	 * With only a cause, the message is cause.toString(), or null for a null cause.
	 */
	public FreemarkerTemplateException(Throwable cause) {
		super(cause);
	}

}
