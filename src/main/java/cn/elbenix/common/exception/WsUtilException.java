/*
 * Gives failures their own type beneath PluginException, so they can be caught specifically. All
 * five constructors delegate unchanged to the parent, and the class adds no fields or behaviour.
 */
package cn.elbenix.common.exception;

public class WsUtilException extends PluginException {

	private static final long serialVersionUID = 1L;

	public WsUtilException() {
		super();
	}

	public WsUtilException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public WsUtilException(String message, Throwable cause) {
		super(message, cause);
	}

	public WsUtilException(String message) {
		super(message);
	}

	public WsUtilException(Throwable cause) {
		super(cause);
	}

}
