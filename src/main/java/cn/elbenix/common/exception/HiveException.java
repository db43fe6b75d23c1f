/*
 * Gives failures their own type beneath PluginException, so they can be caught specifically. Every
 * constructor delegates unchanged to the matching parent constructor, and the class adds no fields
 * or logic.
 */
package cn.elbenix.common.exception;

public class HiveException extends PluginException {

	private static final long serialVersionUID = 1L;

	public HiveException() {
		super();
	}

	public HiveException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public HiveException(String message, Throwable cause) {
		super(message, cause);
	}

	public HiveException(String message) {
		super(message);
	}

	public HiveException(Throwable cause) {
		super(cause);
	}

}
