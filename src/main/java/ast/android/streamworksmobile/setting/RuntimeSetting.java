/*
 * Holds state for the whole process in static fields that every caller shares. This covers date
 * patterns, the mandator list with a standard and a last mandator, the selected incident, stream
 * and job, list filters and a session certificate. Each member is a plain getter or setter with no
 * validation or synchronization. A value stays until it is overwritten or the process ends.
 */
package ast.android.streamworksmobile.setting;

import ast.android.streamworksmobile.data.Incident;
import ast.android.streamworksmobile.data.Job;
import ast.android.streamworksmobile.data.Mandator;
import ast.android.streamworksmobile.data.Stream;

import java.security.cert.X509Certificate;
import java.util.ArrayList;

/**
 * This class stores values for the lifetime of an application instance
 * 
 *
 */
public class RuntimeSetting {
	
	/**
	 * Date pattern letters: dd is day, MM is month number, MMMM is month name, EEEE is weekday
	 * name, yyyy is four-digit year, HH is 24-hour hour and mm is minute; the trailing space in
	 * DATE_FORMAT_LONG is part of the pattern.
	 */
	public final static String DATE_FORMAT = "dd.MM.yyyy";
	public final static String DATE_FORMAT_LONG = "EEEE, dd MMMM yyyy ";
	public final static String DATE_FORMAT_YYYYMMdd = "yyyyMMdd";
	public final static String DATE_FORMAT_DETAIL = "dd.MM.yyyy/HH:mm";
	/**
	 * These three lists start empty rather than null, so their getters return a usable list until
	 * a setter replaces it. Getters hand out the shared list itself, so adding to a returned list
	 * changes what every other caller sees.
	 */
	private static ArrayList<Gradient> gradients = new ArrayList<Gradient>();
	private static ArrayList<Mandator> mandators = new ArrayList<Mandator>();
	private static Incident currentIncident;
	private static ArrayList<Integer> receivedIncidentIds = new ArrayList<Integer>();
	/**
	 * Starts null, as does currentIncident, until the matching setter runs.
	 */
	private static Mandator standardMandator;
	
	public static Mandator getStandardMandator() {
		return standardMandator;
	}

	public static void setStandardMandator(Mandator standardMandator) {
		RuntimeSetting.standardMandator = standardMandator;
	}

	public static ArrayList<Integer> getReceivedIncidentIds() {
		return receivedIncidentIds;
	}

	/**
	 * Swaps the reference; any caller still holding the old list keeps it, but later getter calls
	 * return the new one, or null if null was passed.
	 */
	public static void setReceivedIncidentIds(ArrayList<Integer> receivedIncidentIds) {
		RuntimeSetting.receivedIncidentIds = receivedIncidentIds;
	}

	public static ArrayList<Mandator> getMandators() {
		return mandators;
	}

	public static void setMandators(ArrayList<Mandator> mandators) {
		RuntimeSetting.mandators = mandators;
	}

	public static ArrayList<Gradient> getGradients() {
		return gradients;
	}

	public static void setGradients(ArrayList<Gradient> gradients) {
		RuntimeSetting.gradients = gradients;
	}

	public static Incident getCurrentIncident() {
		return currentIncident;
	}
	
	public static void setCurrentIncident(Incident currentIncident) {
		RuntimeSetting.currentIncident = currentIncident;
	}


	/**
	 * None of these fields has a default, so each getter returns null until its setter is called.
	 */
	private static String agent;
	private static String returnCode;
	private static Mandator lastMandator;
	private static String streamName;
	private static String plandateFrom;
	private static String plandateTo;
	private static Stream currentStream;
	private static Job currentJob;
	private static String plandate;
	/**
	 * Kept only in a static field, so it is gone after the process restarts and must be set again.
	 */
	private static X509Certificate sessionCertificate;

	public static String getAgent() {
		return agent;
	}

	public static void setAgent(String agent) {
		RuntimeSetting.agent = agent;
	}

	public static String getReturnCode() {
		return returnCode;
	}

	public static void setReturnCode(String returnCode) {
		RuntimeSetting.returnCode = returnCode;
	}

	/**
	 * Independent of standardMandator; setting one leaves the other unchanged.
	 */
	public static void setLastMandator(Mandator mandator) {
		lastMandator = mandator;
	}

	public static Mandator getLastMandator() {
		return lastMandator;
	}

	public static String getStreamName() {
		return streamName;
	}

	public static void setStreamName(String streamName) {
		RuntimeSetting.streamName = streamName;
	}

	public static String getPlandateFrom() {
		return plandateFrom;
	}

	public static void setPlandateFrom(String plandateFrom) {
		RuntimeSetting.plandateFrom = plandateFrom;
	}

	public static String getPlandateTo() {
		return plandateTo;
	}

	public static void setPlandateTo(String plandateTo) {
		RuntimeSetting.plandateTo = plandateTo;
	}

	public static Stream getCurrentStream() {
		return currentStream;
	}

	public static void setCurrentStream(Stream currentStream) {
		RuntimeSetting.currentStream = currentStream;
	}

	public static Job getCurrentJob() {
		return currentJob;
	}

	public static void setCurrentJob(Job currentJob) {
		RuntimeSetting.currentJob = currentJob;
	}

	public static String getPlandate() {
		return plandate;
	}

	public static void setPlandate(String plandate) {
		RuntimeSetting.plandate = plandate;
	}

	public static X509Certificate getSessionCertificate() {
		return sessionCertificate;
	}

	public static void setSessionCertificate(X509Certificate sessionCertificate) {
		RuntimeSetting.sessionCertificate = sessionCertificate;
	}
}
