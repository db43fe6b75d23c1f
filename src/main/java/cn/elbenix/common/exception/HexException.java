/*
 * Gives failures a separate type that callers can catch alone or through PluginException. Each
 * constructor forwards unchanged to the parent constructor of the same shape, and nothing else is
 * added.
 */
package cn.elbenix.common.exception;

public class HexException extends PluginException {

	private static final long serialVersionUID = 1L;

	public HexException() {
		super();
	}

	public HexException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public HexException(String message, Throwable cause) {
		super(message, cause);
	}

	public HexException(String message) {
		super(message);
	}

	public HexException(Throwable cause) {
		super(cause);
	}

}
