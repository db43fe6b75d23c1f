/*
 * Freemarker throws this to wrap IOExceptions from its setup and any template lookup or rendering
 * error. Because those methods declare no throws clause, it is unchecked, and every constructor
 * forwards unchanged to PluginException.
 */
package cn.elbenix.common.exception;

public class FreemarkerUtilException extends PluginException {

	private static final long serialVersionUID = 1L;

	public FreemarkerUtilException() {
		super();
	}

	public FreemarkerUtilException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public FreemarkerUtilException(String message, Throwable cause) {
		super(message, cause);
	}

	public FreemarkerUtilException(String message) {
		super(message);
	}

	public FreemarkerUtilException(Throwable cause) {
		super(cause);
	}

}
