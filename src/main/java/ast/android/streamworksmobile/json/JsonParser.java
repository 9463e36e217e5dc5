/*
 * Turns JSON response text from the server into the app's data objects: mandators, stream runs,
 * incidents, stream properties, jobs, job details and job executions, plus the next-page URL of
 * paged lists. Each parse method returns null for null input and lets JSONException escape on
 * malformed text or a missing required key. A date value is a string whose millisecond count sits
 * between "(" and ")", optionally followed by a signed offset; the code cuts out that count and
 * drops the offset. Start, end, error, job start and cleanup times then pass through
 * convertUtcDateTimeToTimezoneDateTime to add the device time zone offset, while plan dates stay
 * unshifted, and 0 stands for a missing date.
 */
package ast.android.streamworksmobile.json;

import ast.android.streamworksmobile.data.Incident;
import ast.android.streamworksmobile.data.Job;
import ast.android.streamworksmobile.data.JobDetail;
import ast.android.streamworksmobile.data.JobExecution;
import ast.android.streamworksmobile.data.Mandator;
import ast.android.streamworksmobile.data.Stream;
import ast.android.streamworksmobile.data.StreamProperties;

import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * Scratch values shared by every call, because they are static. Each parse step assigns them
	 * on every branch before the constructor call reads them, so one element's value never carries
	 * into the next.
	 */
	private static long date;
	private static long startDate;
	private static long endDate;
	private static long errorTimeDate;
	private static long jobStartTimeDate;
	private static long planDateDate;
	
	/**
	 * Unlike the other parsers, this is an instance method. The input must be a top-level JSON
	 * array whose objects each have "Name" and "Id", and the result has one slot per element; an
	 * empty array gives an empty array, not null.
	 */
	public Mandator[] parseMandators(String jsonString) throws JSONException{
		if (jsonString == null) {
			return null;
		}

		Mandator[] mandators;
		JSONArray jsonArray = new JSONArray(jsonString);
		mandators = new Mandator[jsonArray.length()];
		for (int i=0 ; i < jsonArray.length() ; i++){
			JSONObject currentMandator = jsonArray.getJSONObject(i);
			if (currentMandator != null){
				mandators[i] = new Mandator(currentMandator.getString("Name"), currentMandator.getString("Id"));
			}
		}
		return mandators;
	}

	/**
	 * Expects an object whose "StreamRuns" key holds an array. A JSON null there gives null, a
	 * missing key throws JSONException, and an empty array gives an empty array.
	 */
	public static Stream[] parseStreams(String jsonString) throws JSONException{
		String streamRunTagName = "StreamRuns";
		
		if (jsonString == null) {
			return null;
		} 
		JSONObject json = new JSONObject(jsonString);
		// JSONObject.NULL prints as "null", so this catches a JSON null before getJSONArray would
		// throw on it.
		if (json.get(streamRunTagName).toString().equals("null")) {
			return null;
		}
		
		Stream[] streams;
		JSONArray streamRuns = json.getJSONArray(streamRunTagName);
		streams = new Stream[streamRuns.length()]; //Initialize an empty array
		for (int i=0 ; i < streamRuns.length() ; i++){
			JSONObject currentStream = streamRuns.getJSONObject(i);
			if (currentStream != null){
				String planDate = currentStream.getString("PlanDate");
				if (planDate.equals("null")) {
					date = 0;
				} else {
					// Worked example: "/Date(1500000000000+0200)/" is cut to
					// "1500000000000+0200)/", then to "1500000000000+0200". Splitting on + or -
					// leaves 1500000000000, which is stored as the plan date without any time zone
					// shift.
					planDate = planDate.substring(planDate.indexOf("(")+1);
					planDate = planDate.substring(0, planDate.indexOf(")"));
					date = Long.parseLong(planDate.split("[+-]")[0]);
				}

				String startDateTime = currentStream.getString("StartDateTime");
				if (startDateTime.equals("null")) {
					startDate = 0;
				} else {
					// check if the server returns an invalid date
					startDateTime = startDateTime.substring(startDateTime.indexOf("(")+1);
					startDateTime = startDateTime.substring(0, startDateTime.indexOf(")"));
					// A leading minus is a negative count and is treated as no date. Without this
					// test, the split would leave an empty first part and Long.parseLong would
					// throw NumberFormatException.
					if (startDateTime.startsWith("-")) {
						startDate = 0;
					} else {
						// Transform the start date recovered from the Streamworks server to the
						// date time zone of the device 
						startDate = convertUtcDateTimeToTimezoneDateTime(startDateTime.split("[+-]")[0]);
					}
				}
				
				String endDateTime = currentStream.getString("EndDateTime");
				if (endDateTime.equals("null")) {
					endDate = 0;
				} else {
					// check if the server returns an invalid date
					endDateTime = endDateTime.substring(endDateTime.indexOf("(")+1);
					endDateTime = endDateTime.substring(0, endDateTime.indexOf(")"));
					if (endDateTime.startsWith("-")) {
						endDate = 0;
					} else {
						// Transform the end date recovered from the Streamworks server to the
						// date time zone of the device 
						endDate = convertUtcDateTimeToTimezoneDateTime(endDateTime.split("[+-]")[0]);
					}					
				}
				
				// Every key read here is required, since getString throws JSONException when one
				// is missing. startDate and endDate are the static fields just set for this
				// element.
				streams[i] = new Stream(currentStream.getString("StreamName"),
						date, currentStream.getString("RunNumber"), currentStream.getString("Status"),
						currentStream.getString("MandatorName"), currentStream.getString("JobListUrl"),
						currentStream.getString("StreamRunDetailsUrl"), startDate, endDate);
			}
		}
		return streams;
	}
	
	/**
	 * Returns null both when "Incidents" is JSON null and when it is an empty array, so both mean
	 * no incidents; parseStreams instead returns an empty array for an empty list.
	 */
	public static Incident[] parseIncidents(String jsonString) throws JSONException{
		String incidentsTagName = "Incidents";
		
		if (jsonString == null) {
			return null;
		} 
		JSONObject json = new JSONObject(jsonString);
		if (json.get(incidentsTagName).toString().equals("null")) {
			return null;
		}
		
		Incident[] incidents;
		JSONArray jsonIncidents = json.getJSONArray(incidentsTagName);
		incidents = new Incident[jsonIncidents.length()]; //Initialize an empty array
		
		if (jsonIncidents.length() == 0) { //no incident
			return null;
		} else {
			for (int i=0 ; i < jsonIncidents.length() ; i++){
				JSONObject currentIncident = jsonIncidents.getJSONObject(i);
				if (currentIncident != null){
					String errorTime = currentIncident.getString("ErrorTime");
					if (errorTime.equals("null")) { 
						errorTimeDate = 0;
					} else {
						// Same cut as the stream dates: "(1500000000000+0200)" gives
						// 1500000000000, which is then shifted by the device offset.
						errorTime = errorTime.substring(errorTime.indexOf("(")+1);
						errorTime = errorTime.substring(0, errorTime.indexOf(")"));
						errorTimeDate =  convertUtcDateTimeToTimezoneDateTime(errorTime.split("[+-]")[0]);
					}
					
					String jobStartTime = currentIncident.getString("JobStartTime");
					if (jobStartTime.equals("null")) { 
						jobStartTimeDate = 0;
					} else {
						jobStartTime = jobStartTime.substring(jobStartTime.indexOf("(")+1);
						jobStartTime = jobStartTime.substring(0, jobStartTime.indexOf(")"));
						jobStartTimeDate =  convertUtcDateTimeToTimezoneDateTime(jobStartTime.split("[+-]")[0]);
					}
					
					String planDate = currentIncident.getString("PlanDate");
					if (planDate.equals("null")) { 
						planDateDate = 0;
					} else {
						planDate = planDate.substring(planDate.indexOf("(")+1);
						planDate = planDate.substring(0, planDate.indexOf(")"));
						// As elsewhere, the plan date keeps the raw count without a time zone
						// shift.
						planDateDate =  Long.parseLong(planDate.split("[+-]")[0]);
					}
					// retrieve boolean value and set to null if value is an empty string
					String sMailSmsSent = currentIncident.getString("MailSMSSent");
					Boolean mailSmsSent = null;
					if (sMailSmsSent != null && !sMailSmsSent.equals("")){
						// new Boolean(String) is true only for "true" in any letter case; "false",
						// "yes" or "1" all give false.
						mailSmsSent = new Boolean(sMailSmsSent);
					}
					
					// Key spellings such as "TickedId" must match the JSON exactly, and any
					// missing key throws JSONException.
					incidents[i] = new Incident(currentIncident.getString("Agent"), 
							errorTimeDate, 
							currentIncident.getString("JobDetailsUrl"), 
							currentIncident.getString("JobExecutionsUrl"), 
							currentIncident.getString("JobName"),
							jobStartTimeDate, 
							currentIncident.getString("JobStatus"), 
							mailSmsSent != null && mailSmsSent.booleanValue(),
							currentIncident.getString("RestartStatus"), 
							currentIncident.getString("ReturnMessage"), 
							currentIncident.getString("RunNumber"), 
							currentIncident.getString("Severity"), 
							currentIncident.getString("SeverityColorHex"), 
							currentIncident.getString("StreamName"), 
							currentIncident.getString("StreamRunDetailsUrl"), 
							currentIncident.getString("TickedId"),
							currentIncident.getString("WorkInProgressBy"), 
							currentIncident.getString("ReturnCode"), 
							planDateDate);
				}
			}
		}
		return incidents;
	}
	
	/**
	 * Reads the "NextPageUrl" key of a paged response. A JSON null or an empty string both give
	 * null, so the caller gets no next page, and a missing key throws JSONException.
	 */
	public static String parseStreamRunsToNextPageURL(String result) throws JSONException {
		if (result == null) {
			return null;
		}
		JSONObject json = new JSONObject(result);
		
		String nextPageURLTagName = "NextPageUrl";
		String nextPageURL = json.getString(nextPageURLTagName);
		if (nextPageURL.equals("null") || nextPageURL.equals("")) {
			return null;
		}
		return nextPageURL;
	}
	
	/**
	 * Same logic as parseStreamRunsToNextPageURL, applied to the incident list response.
	 */
	public static String parseIncidentsNextPageURL(String result) throws JSONException {
		if (result == null) {
			return null;
		}
		JSONObject json = new JSONObject(result);
		
		String nextPageURLTagName = "NextPageUrl";
		String nextPageURL = json.getString(nextPageURLTagName);
		if (nextPageURL.equals("null") || nextPageURL.equals("")) {
			return null;
		}
		return nextPageURL;
	}
	
	/**
	 * Builds StreamProperties from one JSON object. The plan date is kept raw while the cleanup
	 * time is shifted to the device time zone, and the two Booleans may be passed as null, which
	 * the StreamProperties constructor turns into false.
	 */
	public static StreamProperties parseStreamProperties(String requestResult) throws JSONException {
		if (requestResult == null) {
			return null;
		}
		
		JSONObject jsonObject = new JSONObject(requestResult);
		String date = jsonObject.getString("PlanDate");
		long plandate;
		if (date.equals("null")) {
			plandate = 0;
		} else {
			date = date.substring(date.indexOf("(")+1);
			// Cuts and splits in one step: "(1500000000000-0500)" gives "1500000000000-0500", then
			// 1500000000000.
			plandate =  Long.parseLong(date.substring(0, date.indexOf(")")).split("[+-]")[0]);
		}
		date = jsonObject.getString("PlannedCleanupDateTime");
		long plandateCleanUpDateTime;
		if (date.equals("null")) {
			plandateCleanUpDateTime = 0;
		} else {
			date = date.substring(date.indexOf("(")+1);
			plandateCleanUpDateTime =  convertUtcDateTimeToTimezoneDateTime(date.substring(0, date.indexOf(")")).split("[+-]")[0]);
		}
		// retrieve boolean value and set to null if value is an empty string
		String sByBassRun = jsonObject.getString("BypassRun");
		Boolean byBassRun = null;
		// An empty string leaves the value null; any other text goes through Boolean parsing, so
		// only "true" in any case gives true.
		if (sByBassRun != null && !sByBassRun.equals("")){
			byBassRun = new Boolean(sByBassRun);
		}
		String sConcurrentRunsOfDifferentPlanDates = jsonObject.getString("ConcurrentRunsOfDifferentPlanDates");
		Boolean concurrentRunsOfDifferentPlanDates = null;
		if (sConcurrentRunsOfDifferentPlanDates != null && !sConcurrentRunsOfDifferentPlanDates.equals("")){
			concurrentRunsOfDifferentPlanDates = new Boolean(sConcurrentRunsOfDifferentPlanDates);
		}
		
		return new StreamProperties(
				jsonObject.getString(StreamProperties.ACCOUNT), 
				jsonObject.getString(StreamProperties.AGENT), 
				byBassRun, 
				concurrentRunsOfDifferentPlanDates, 
				jsonObject.getString(StreamProperties.CURRENT_RUN_NUMBER), 
				jsonObject.getString(StreamProperties.DESCRIPTION), 
				jsonObject.getString(StreamProperties.JOB_LIST_URLS), 
				jsonObject.getString(StreamProperties.MANDATOR_NAME),
				jsonObject.getString(StreamProperties.MAX_RUN_DURATION),
				jsonObject.getString(StreamProperties.MAX_RUN_NUMBER),
				plandate,
				plandateCleanUpDateTime,
				jsonObject.getString(StreamProperties.SEVERITY), 
				jsonObject.getString(StreamProperties.STATUS), 
				jsonObject.getString(StreamProperties.STREAM_NAME));
	}
	
	/**
	 * Expects a top-level array of job objects. Start and end dates follow the same rules as in
	 * parseStreams and reuse the shared static startDate and endDate.
	 */
	public static Job[] parseStreamJobList(String requestResult) throws JSONException {
		if (requestResult == null) {
			return null;
		}
		
		Job[] jobs;
		JSONArray jsonArray = new JSONArray(requestResult);
		jobs = new Job[jsonArray.length()];
		for (int i=0 ; i < jsonArray.length() ; i++){
			JSONObject currentJob = jsonArray.getJSONObject(i);
			if (currentJob != null){				
				
				String startDateTime = currentJob.getString("StartDateTime");
				if (startDateTime.equals("null")) {
					startDate = 0;
				} else {
					// check if the server returns an invalid date
					startDateTime = startDateTime.substring(startDateTime.indexOf("(")+1);
					startDateTime = startDateTime.substring(0, startDateTime.indexOf(")"));
					if (startDateTime.startsWith("-")) {
						startDate = 0;
					} else {
						// Transform the start date recovered from the Streamworks server to the
						// date time zone of the device 
						startDate = convertUtcDateTimeToTimezoneDateTime(startDateTime.split("[+-]")[0]);
					}
				}
				
				String endDateTime = currentJob.getString("EndDateTime");
				if (endDateTime.equals("null")) {
					endDate = 0;
				} else {
					// check if the server returns an invalid date
					endDateTime = endDateTime.substring(endDateTime.indexOf("(")+1);
					endDateTime = endDateTime.substring(0, endDateTime.indexOf(")"));
					if (endDateTime.startsWith("-")) {
						endDate = 0;
					} else {
						// Transform the end date recovered from the Streamworks server to the
						// date time zone of the device 
						endDate = convertUtcDateTimeToTimezoneDateTime(endDateTime.split("[+-]")[0]);
					}					
				}
				
				// All eight keys are required; startDate and endDate hold this element's values
				// because both are assigned on every branch above.
				jobs[i] = new Job(currentJob.getString("JobName"), 
						currentJob.getString("ExecutionNo"), 
						currentJob.getString("ReturnCode"), 
						currentJob.getString("Status"), 
						currentJob.getString("JobExecutionsUrl"), 
						currentJob.getString("JobDetailsUrl"), 
						startDate,
						endDate);
			}
		}
		return jobs;
	}

	/**
	 * Returns null only for null input. Otherwise every key read with getString must be present,
	 * while the six login, agent and template keys below are optional.
	 */
	public static JobDetail parseJobDetails(String requestResult) throws JSONException {
		JobDetail jobDetails = null;
		
		if (requestResult != null) {
			// get plandate value
			JSONObject jsonObject = new JSONObject(requestResult);
			String planDate = jsonObject.getString("PlanDate");
			if (planDate.equals("null")) { 
				date = 0;
			} else {
				planDate = planDate.substring(planDate.indexOf("(")+1);
				String[] dateParts = planDate.substring(0, planDate.indexOf(")")).split("[+-]");
				// Example: "(1500000000000+0100)" splits into "1500000000000" and "0100", and the
				// first part becomes the plan date, unshifted.
				date =  Long.parseLong(dateParts[0]);
			}
			// retrieve boolean value and set to null if value is an empty string
			String sBypassed = jsonObject.getString("Bypass");
			Boolean bypass = null;
			if (sBypassed != null && !sBypassed.equals("")){
				// Null when "Bypass" is empty, otherwise true only for "true" in any case; the
				// null is passed to setBypass as is.
				bypass = new Boolean(sBypassed);
			}
			// initialise jobDetail object and return it
			jobDetails = new JobDetail();
			jobDetails.setAccount(jsonObject.getString("Account"));
			jobDetails.setAgent(jsonObject.getString("Agent"));
			jobDetails.setJobName(jsonObject.getString("JobName"));
			jobDetails.setMandatorName(jsonObject.getString("MandatorName"));
			jobDetails.setPlanDate(date);
			jobDetails.setSeverity(jsonObject.getString("Severity"));
			jobDetails.setStreamName(jsonObject.getString("StreamName"));
			jobDetails.setBypass(bypass);
			jobDetails.setJobDescription(jsonObject.getString("JobDescription"));
			jobDetails.setJobScript(jsonObject.getString("JobScript"));
			jobDetails.setJobType(jsonObject.getString("JobType"));
			jobDetails.setMaxRunDurationInSeconds(jsonObject.getString("MaxRunDurationInSeconds"));
			jobDetails.setProcessID(jsonObject.getString("ProcessId"));
			jobDetails.setRunNumber(jsonObject.getString("RunNumber"));
			jobDetails.setStreamDescription(jsonObject.getString("StreamDescription"));
			// isNull is true both for a missing key and for a JSON null, so these fields become ""
			// instead of throwing or holding the text "null".
			if (jsonObject.isNull("LoginObject")){
				jobDetails.setLoginObject("");
			} else {
				jobDetails.setLoginObject(jsonObject.getString("LoginObject"));
			}
			if (jsonObject.isNull("SourceLoginObject")){
				jobDetails.setSourceLoginObject("");
			} else {
				jobDetails.setSourceLoginObject(jsonObject.getString("SourceLoginObject"));
			}
			if (jsonObject.isNull("TargetLoginObject")){
				jobDetails.setTargetLoginObject("");
			} else {
				jobDetails.setTargetLoginObject(jsonObject.getString("TargetLoginObject"));
			}
			if (jsonObject.isNull("SourceAgent")){
				jobDetails.setSourceAgent("");
			} else {
				jobDetails.setSourceAgent(jsonObject.getString("SourceAgent"));
			}
			if (jsonObject.isNull("TargetAgent")){
				jobDetails.setTargetAgent("");
			} else {
				jobDetails.setTargetAgent(jsonObject.getString("TargetAgent"));
			}
			if (jsonObject.isNull("TemplateType")){
				jobDetails.setTemplateType("");
			} else {
				jobDetails.setTemplateType(jsonObject.getString("TemplateType"));
			}
		}
		
		return jobDetails;
	}

	/**
	 * Expects a top-level array. Each execution's start and end are shifted to the device time
	 * zone, and an end whose count starts with a minus sign is stored as 0.
	 */
	public static JobExecution[] parseJobExecutions(String requestResult) throws JSONException {

		JobExecution[] jobExecutions;
		if (requestResult == null) {
			return null;
		} 

		JSONArray jsonArray = new JSONArray(requestResult);
		jobExecutions = new JobExecution[jsonArray.length()];
		for (int i=0 ; i < jsonArray.length() ; i++){
			JSONObject currentJobExecution = jsonArray.getJSONObject(i);
			if (currentJobExecution != null){
				String time = currentJobExecution.getString("StartDateTime");
				long start;
				if (time.equals("null")) {
					start = 0;
				} else {
					time = time.substring(time.indexOf("(")+1);
					// Example: "(1500000000000+0000)" gives 1500000000000 before the time zone
					// shift.
					start =  convertUtcDateTimeToTimezoneDateTime(time.substring(0, time.indexOf(")")).split("[+-]")[0]);
				}
				time = currentJobExecution.getString("EndDateTime");
				long end;
				if (time.equals("null")) {
					end = 0;
				} else {
					time = time.substring(time.indexOf("(")+1);
					time = time.substring(0, time.indexOf(")"));
					if (time.startsWith("-")) {
						end = 0;
					} else {
						end =  convertUtcDateTimeToTimezoneDateTime(time.split("[+-]")[0]);
					}
				}
				jobExecutions[i] = new JobExecution(
						currentJobExecution.getString("JobName"),
						currentJobExecution.getString("ExecutionNo"),
						currentJobExecution.getString("ReturnCode"),
						start, end,
						currentJobExecution.getString("Status"));
			}
		}
		return jobExecutions;
	}
	
	/**
	 * Method which returns the local time date time in milliseconds
	 * calculated from its UTC date time input value
	 */
	private static long convertUtcDateTimeToTimezoneDateTime(String datestring) {
		// Worked example: for "1500000000000" in a zone two hours ahead at that instant, getOffset
		// returns 7200000 and the result is 1500007200000; in UTC the value comes back unchanged.
		TimeZone userTimezone = TimeZone.getDefault();
		// Throws NumberFormatException for text that is not a whole number, such as an empty
		// string.
		long utcDateTime = Long.parseLong(datestring);
		// The offset is taken at the given instant, so it includes any daylight saving in force at
		// that moment.
		long timeZoneOffset = userTimezone.getOffset(utcDateTime);
		
		return utcDateTime + timeZoneOffset;
	}
}
