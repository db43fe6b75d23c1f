/*
 * Gives failures a distinct type that callers can catch apart from other PluginException errors.
 * Every constructor forwards unchanged to PluginException, and the class adds no fields or
 * behaviour.
 */
package cn.elbenix.common.exception;

public class CharsetException extends PluginException {

	private static final long serialVersionUID = 1L;

	public CharsetException() {
		super();
	}

	public CharsetException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public CharsetException(String message, Throwable cause) {
		super(message, cause);
	}

	public CharsetException(String message) {
		super(message);
	}

	public CharsetException(Throwable cause) {
		super(cause);
	}

}
