/*
 * Gives failures their own type to catch apart from other PluginException errors. Each of its five
 * constructors passes its arguments unchanged to PluginException, and it keeps no state of its
 * own.
 */
package cn.elbenix.common.exception;

public class Base64Exception extends PluginException {

	private static final long serialVersionUID = 1L;

	public Base64Exception() {
		super();
	}

	public Base64Exception(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public Base64Exception(String message, Throwable cause) {
		super(message, cause);
	}

	public Base64Exception(String message) {
		super(message);
	}

	public Base64Exception(Throwable cause) {
		super(cause);
	}

}
