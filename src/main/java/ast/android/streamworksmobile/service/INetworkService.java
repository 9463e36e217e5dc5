/*
 * Declares the network operations the screens trigger: login and logout, loading mandators, and
 * loading or refreshing lists and details of streams, incidents and jobs. Every method returns
 * void and takes the calling Activity, so no result comes back as a return value. Any outcome has
 * to reach the caller by another path.
 */
package ast.android.streamworksmobile.service;

import android.app.Activity;

public interface INetworkService {
    void doLogin(Activity activity, String server, String port, String user, String password);
    void doLogout(Activity activity);
    void doBackgroundLogout(Activity activity);
    void doLoadMandatorsForUser(Activity activity);
    /**
     * Takes a ready URL instead of filter values, matching the URL-based overloads of
     * performGetStreams and performGetIncidents in the connector.
     */
    void doLoadMoreStreams(Activity activity, String nextUrl);
    void doLoadMoreIncidents(Activity activity, String nextUrl);
    /**
     * Every filter value, page and listSize included, is passed as a String; doUpdateStreams takes
     * the same parameter list.
     */
    void doLoadStreams(Activity streamListActivity, String activeMandator, String planDateFrom, String planDateTo, String streamname, String page, String listSize);
    void doLoadIncidents(Activity incidentsActivity, String activeMandator, String plandate, String streamname, String page, String listSize, String agent, String returnCode);
	void loadAllIncidentDetails(Activity incidentsDetailsActivity, String mandatorId, String plandate, String streamname);
	void updateAllIncidentDetails(Activity incidentsDetailsActivity, String mandatorId, String plandate, String streamname);

	/**
	 * Same parameter list as doLoadIncidents, with mandatorId in place of activeMandator.
	 */
	void doUpdateIncidents(Activity incidentsActivity, String mandatorId, String plandate, String streamname, String page, String listSize, String agent, String returnCode);
	void doUpdateStreams(Activity streamListActivity, String activeMandator, String planDateFrom, String planDateTo, String streamname, String page, String listSize);
	void loadAllStreamDetails(Activity streamlistActivity, String mandatorId, String plandate, String streamname);
	void loadAllJobDetails(Activity streamlistActivity, String mandatorId, String plandate, String streamname);
	void updateAllStreamDetails(Activity streamlistActivity, String mandatorId, String plandate, String streamname);
	void updateAllJobDetails(Activity streamlistActivity, String mandatorId, String plandate, String streamname);
}
