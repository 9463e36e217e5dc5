/*
 * Carries a failed REST call to the caller, tagged with an ExceptionType. One constructor wraps an
 * underlying cause; the other records an HTTP status code and reason phrase, which leaves the
 * other fields at 0 or null.
 */
package ast.android.streamworksmobile.exception;

public class RestException extends Exception {
	private ExceptionType type;
	private int statusCode;
	private String reasonPhrase;

	public RestException(ExceptionType type, Throwable t) {
		super(t);
		this.type = type;
	}

	public RestException(ExceptionType type, int statusCode, String reasonPhrase) {
		this.type = type;
		this.statusCode = statusCode;
		this.reasonPhrase = reasonPhrase;
	}

	public ExceptionType getType() {
		return type;
	}

	/**
	 * Gives null for the status-code constructor and the cause's toString() for the cause
	 * constructor.
	 */
	@Override
	public String getMessage() {
		return super.getMessage();
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getReasonPhrase() {
		return reasonPhrase;
	}
}
