/*
 * Holds the settings of one stream as read from a server response.
 * JsonParser.parseStreamProperties fills it through the constructor, which turns null or the text
 * "null" into an empty string and a null Boolean into false, so a freshly built object holds no
 * nulls. The setters store whatever they are given without that cleanup. The public constants are
 * the JSON key names the parser reads. Serializable lets an instance go through Java object
 * serialization.
 */
package ast.android.streamworksmobile.data;

import java.io.Serializable;

public class StreamProperties implements Serializable, IsEntityProperty{

	private String account;
	private String agent;
	/**
	 * Never null after construction, but setByBassRun can store null, and a caller unboxing
	 * getByBassRun() would then throw NullPointerException.
	 */
	private Boolean byBassRun;
	private Boolean currentRunsOfDifferentPlanDates;
	private String currentRunNumber;
	private String description;
	private String jobListUrl;
	private String mandatorName;
	private String maxRunDurationInSeconds;
	private String maxRunNumber;
	/**
	 * Milliseconds as parsed from the server, 0 when the response held null; the parser stores the
	 * plan date without a time zone shift, while plannedCleanupDateTime below is shifted by the
	 * device offset.
	 */
	private long planDate;
	private long plannedCleanupDateTime;
	private String severity;
	private String status;
	private String streamName;
	
	/**
	 * parseStreamProperties reads eleven of these keys through the constants and reads BypassRun,
	 * ConcurrentRunsOfDifferentPlanDates, PlanDate and PlannedCleanupDateTime by literal strings
	 * of the same text, so renaming a key means changing both places.
	 */
	public static final String ACCOUNT = "Account";
	public static final String AGENT = "Agent";
	public static final String BYPASS_RUN = "BypassRun";
	public static final String CONCURRENT_RUNS_OF_DIFFERENT_PLAN_DATES = "ConcurrentRunsOfDifferentPlanDates";
	public static final String CURRENT_RUN_NUMBER = "CurrentRunNumber";
	public static final String DESCRIPTION = "Description";
	public static final String JOB_LIST_URLS = "JobListUrl";
	public static final String MANDATOR_NAME = "MandatorName";
	public static final String MAX_RUN_DURATION = "MaxRunDurationInSeconds";
	public static final String MAX_RUN_NUMBER = "MaxRunNumber";
	public static final String PLANDATE = "PlanDate";
	public static final String PLANDATE_CLEANUP_DATE_TIME = "PlannedCleanupDateTime";
	public static final String SEVERITY = "Severity";
	public static final String STATUS = "Status";
	public static final String STREAM_NAME = "StreamName";
	
	
	/**
	 * Example: account null or "null" becomes "", while account "ops" stays "ops"; byBassRun null
	 * becomes false; planDate and plannedCleanupDateTime are stored unchanged, so 0 stays 0. Text
	 * such as "NULL" or " null" is kept, because equals is case- and space-sensitive.
	 */
	public StreamProperties(String account, String agent, Boolean byBassRun,
			Boolean currentRunsOfDifferentPlanDates, String currentRunNumber,
			String description, String jobListUrl, String mandatorName,
			String maxRunDurationInSeconds, String maxRunNumber,
			long planDate, long plannedCleanupDateTime, String severity,
			String status, String streamName) {
		super();
		// Both tests are needed, because a JSON null read through getString arrives here as the
		// text "null". The null test must stay first so that equals is never called on null.
		this.account = (account == null || account.equals("null")) ? "" : account;
		this.agent = (agent == null || agent.equals("null")) ? "" : agent;
		this.byBassRun = (byBassRun == null) ? false : byBassRun;
		this.currentRunsOfDifferentPlanDates = (currentRunsOfDifferentPlanDates == null) ? false : currentRunsOfDifferentPlanDates;
		this.currentRunNumber = (currentRunNumber == null || currentRunNumber.equals("null")) ? "" : currentRunNumber;
		this.description = (description == null || description.equals("null")) ? "" : description;
		this.jobListUrl = (jobListUrl == null || jobListUrl.equals("null")) ? "" : jobListUrl;
		this.mandatorName = (mandatorName == null || mandatorName.equals("null")) ? "" : mandatorName;
		this.maxRunDurationInSeconds = (maxRunDurationInSeconds == null || maxRunDurationInSeconds.equals("null")) ? "" : maxRunDurationInSeconds;
		this.maxRunNumber = (maxRunNumber == null || maxRunNumber.equals("null")) ? "" : maxRunNumber;
		this.planDate = planDate;
		this.plannedCleanupDateTime = plannedCleanupDateTime;
		this.severity = (severity == null || severity.equals("null")) ? "" : severity;
		this.status = (status == null || status.equals("null")) ? "" : status;
		this.streamName = (streamName == null || streamName.equals("null")) ? "" : streamName ;
	}
	
	public String getAccount() {
		return account;
	}
	/**
	 * Setters store the argument as given, skipping the constructor's cleanup, so null or "null"
	 * can be set back in.
	 */
	public void setAccount(String account) {
		this.account = account;
	}
	public String getAgent() {
		return agent;
	}
	public void setAgent(String agent) {
		this.agent = agent;
	}
	public Boolean getByBassRun() {
		return byBassRun;
	}
	public void setByBassRun(Boolean byBassRun) {
		this.byBassRun = byBassRun;
	}
	public Boolean getCurrentRunsOfDifferentPlanDates() {
		return currentRunsOfDifferentPlanDates;
	}
	public void setCurrentRunsOfDifferentPlanDates(
			Boolean currentRunsOfDifferentPlanDates) {
		this.currentRunsOfDifferentPlanDates = currentRunsOfDifferentPlanDates;
	}
	public String getCurrentRunNumber() {
		return currentRunNumber;
	}
	public void setCurrentRunNumber(String currentRunNumber) {
		this.currentRunNumber = currentRunNumber;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getJobListUrl() {
		return jobListUrl;
	}
	public void setJobListUrl(String jobListUrl) {
		this.jobListUrl = jobListUrl;
	}
	public String getMandatorName() {
		return mandatorName;
	}
	public void setMandatorName(String mandatorName) {
		this.mandatorName = mandatorName;
	}
	public String getMaxRunDurationInSeconds() {
		return maxRunDurationInSeconds;
	}
	public void setMaxRunDurationInSeconds(String maxRunDurationInSeconds) {
		this.maxRunDurationInSeconds = maxRunDurationInSeconds;
	}
	public String getMaxRunNumber() {
		return maxRunNumber;
	}
	public void setMaxRunNumber(String maxRunNumber) {
		this.maxRunNumber = maxRunNumber;
	}
	/**
	 * 0 means the response had no plan date.
	 */
	public long getPlanDate() {
		return planDate;
	}
	public void setPlanDate(long planDate) {
		this.planDate = planDate;
	}
	public long getPlannedCleanupDateTime() {
		return plannedCleanupDateTime;
	}
	public void setPlannedCleanupDateTime(long plannedCleanupDateTime) {
		this.plannedCleanupDateTime = plannedCleanupDateTime;
	}
	public String getSeverity() {
		return severity;
	}
	public void setSeverity(String severity) {
		this.severity = severity;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStreamName() {
		return streamName;
	}
	public void setStreamName(String streamName) {
		this.streamName = streamName;
	}
	
}
