/*
 * Gives failures a separate type that callers can catch alone or through PluginException. All five
 * constructors forward their arguments unchanged to the parent, and the class adds nothing else.
 */
package cn.elbenix.common.exception;

public class ClassLoadException extends PluginException {

	private static final long serialVersionUID = 1L;

	public ClassLoadException() {
		super();
	}

	public ClassLoadException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public ClassLoadException(String message, Throwable cause) {
		super(message, cause);
	}

	public ClassLoadException(String message) {
		super(message);
	}

	public ClassLoadException(Throwable cause) {
		super(cause);
	}

}
