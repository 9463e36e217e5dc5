/*
 * Empty marker interface with no methods; JobDetail implements it.
 */
package ast.android.streamworksmobile.data;

public interface IsEntityProperty {}
