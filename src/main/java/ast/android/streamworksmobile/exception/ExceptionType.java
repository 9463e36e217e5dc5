/*
 * Failure kinds that a RestException reports through getType.
 */
package ast.android.streamworksmobile.exception;

public enum ExceptionType {
	HTTP_ERROR, UNAUTHORIZED, UNTRUSTED_SERVER, NO_DETAILS;
}
