/*
 * Gives failures a distinct type that callers can catch apart from other PluginException errors.
 * Every constructor forwards unchanged to the matching parent constructor, and the class keeps no
 * state of its own.
 */
package cn.elbenix.common.exception;

public class SHA1Exception extends PluginException {

	private static final long serialVersionUID = 1L;

	public SHA1Exception() {
		super();
	}

	public SHA1Exception(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public SHA1Exception(String message, Throwable cause) {
		super(message, cause);
	}

	public SHA1Exception(String message) {
		super(message);
	}

	public SHA1Exception(Throwable cause) {
		super(cause);
	}

}
