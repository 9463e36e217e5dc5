/*
 * Defines what a connector implementation must provide for StreamworksConnector to delegate to it.
 * That covers login and logout, mandator retrieval, and queries for streams, incidents, job lists,
 * job details, job executions and stream properties. Every method returns a String and may throw
 * RestException or any other Exception.
 */
package ast.android.streamworksmobile.streamworksconnector;

import ast.android.streamworksmobile.exception.RestException;

/**
 * This interface has to be implemented by a connector class.
 *
 */
public interface StreamworksConnectorSystem {
	
	String performLogin(String server, String port, String user, String pass, String appVersion) throws RestException, Exception;

	String performLogout() throws RestException, Exception;

	String performGetMandator() throws RestException, Exception;

	/**
	 * Streams and incidents each have two overloads, one taking a URL and one taking filter
	 * values.
	 */
	String performGetStreams(String url) throws RestException, Exception;

	String performGetStreams(String mandatorId, String planDateFrom,
			String planDateTo,
			String streamName,
			String page,
			String listSize) throws RestException, Exception;

	String performGetIncidents(String mandatorId, String plandate,
			String streamname, String page, String listSize, String agent,
			String returncode) throws RestException, Exception;

	String performGetIncidents(String url) throws RestException, Exception;

	String performGetStreamJobList(String jobListUrl) throws RestException, Exception;

	String performGetJobDetails(String jobDetailsURL) throws RestException, Exception;

	String performGetJobExecutions(String jobExecutionsURL) throws RestException, Exception;

	String performGetStreamProperties(String streamPropertiesUrl) throws RestException, Exception;

}
