/*
 * Wraps the StreamworksConnectorSystem given to the constructor and forwards each call to it
 * unchanged. It returns the delegate's String result and lets the delegate's exceptions propagate.
 * Callers depend only on this class, while the concrete connector is chosen when the wrapper is
 * built.
 */
package ast.android.streamworksmobile.streamworksconnector;

import ast.android.streamworksmobile.exception.RestException;

/**
 * This class represents an adapter to a connector framework.
 * All calls are delegated to the given StreamworksConnectorSystem.
 *
 */
public class StreamworksConnector {
	
	/**
	 * Never reassigned after construction. If null is passed in, every perform call throws
	 * NullPointerException.
	 */
	private StreamworksConnectorSystem connectorSystem;
	
	public StreamworksConnector(StreamworksConnectorSystem connectorSystem) {
		this.connectorSystem = connectorSystem;
	}

	public String performLogin(String server, String port, String user, String pass, String appVersion) throws Exception {
		return connectorSystem.performLogin(server, port, user, pass, appVersion);
	}

	public String performLogout() throws Exception {
		return connectorSystem.performLogout();
	}

	public String performGetMandator() throws Exception {
		return connectorSystem.performGetMandator();
	}

	/**
	 * Two overloads. One takes a complete URL, the other the individual filter values. Each
	 * forwards to the delegate overload of the same shape.
	 */
	public String performGetStreams(String url) throws Exception {
		return connectorSystem.performGetStreams(url);
	}

	public String performGetStreams(String mandatorId, String planDateFrom,
			String planDateTo, String streamName, String page, String listSize) throws Exception {
		return connectorSystem.performGetStreams(mandatorId, planDateFrom, planDateTo, streamName, page, listSize);
	}

	public String performGetIncidents(String mandatorId, String plandate,
			String streamname, String page, String listSize, String agent,
			String returncode) throws Exception {
		return connectorSystem.performGetIncidents(mandatorId, plandate, streamname, page, listSize, agent, returncode);
	}

	/**
	 * URL variant of performGetIncidents, forwarding the address as given with no checks.
	 */
	public String performGetIncidents(String url) throws Exception {
		return connectorSystem.performGetIncidents(url);
	}

	public String performGetStreamJobList(String jobListUrl) throws RestException, Exception {
		return connectorSystem.performGetStreamJobList(jobListUrl);
	}

	public String performGetJobDetails(String jobDetailsURL) throws RestException, Exception {
		return connectorSystem.performGetJobDetails(jobDetailsURL);
	}

	public String performGetJobExecutions(String jobExecutionsURL) throws RestException, Exception {
		return connectorSystem.performGetJobExecutions(jobExecutionsURL);
	}

	/**
	 * The name differs from the delegate's: this forwards to performGetStreamProperties.
	 */
	public String performLoadStreamProperties(String streamPropertiesUrl) throws RestException, Exception {
		return connectorSystem.performGetStreamProperties(streamPropertiesUrl);
	}

}
