/*
 * Gives failures a distinct type that callers can catch apart from other PluginException errors.
 * All five constructors forward message, cause and the suppression and stack-trace flags unchanged
 * to the parent, adding no state.
 */
package cn.elbenix.common.exception;

public class HttpUrlEncodingException extends PluginException {

	private static final long serialVersionUID = 1L;

	public HttpUrlEncodingException() {
		super();
	}

	public HttpUrlEncodingException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public HttpUrlEncodingException(String message, Throwable cause) {
		super(message, cause);
	}

	public HttpUrlEncodingException(String message) {
		super(message);
	}

	public HttpUrlEncodingException(Throwable cause) {
		super(cause);
	}

}
