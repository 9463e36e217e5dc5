/*
 * Holds one incident record as a plain serializable value: named key strings, nineteen private
 * fields, two constructors and a getter/setter pair for each field. The full constructor sends
 * every argument through the matching setter. No setter converts or checks its value, so the
 * getters return exactly what was passed in. IncidentComperator orders these objects by errorTime,
 * and toString exposes the stream name.
 */
package ast.android.streamworksmobile.data;

import java.io.Serializable;

/**
 * Serializable with no explicit serialVersionUID, so the JVM computes one from the class shape.
 * Adding, removing or retyping fields changes that value and stops previously serialized instances
 * from being read back.
 */
public class Incident implements Serializable{
	
	
	
	/**
	 * Key strings for the properties. Most match the capitalized field name, but SEVERITY_COLOR
	 * holds "SeverityColorHex" and MAIL_SMS_SENT holds "MailSMSSent", so use the constants rather
	 * than deriving keys from field names.
	 */
	public static final String AGENT = "Agent";
	public static final String ERROR_TIME = "ErrorTime";
	public static final String JOB_DETAILS_URL = "JobDetailsUrl";
	public static final String JOB_EXECUTIONS_URL = "JobExecutionsUrl";
	public static final String JOB_NAME = "JobName";
	public static final String JOB_START_TIME = "JobStartTime";
	
	public static final String JOB_STATUS = "JobStatus";
	
	/**
	 * These are the same seven status strings that Stream declares under STATUS_*. Job defines a
	 * different set, so a status taken from a job is not guaranteed to match these constants.
	 */
	public static final String STATUS_BYPASSED = "Bypassed";
	public static final String STATUS_CHECKING_DEPENDENCIES = "CheckingDependencies";
	public static final String STATUS_COMPLETED = "Completed";
	public static final String STATUS_PREPARED   = "Prepared";
	public static final String STATUS_RUNNING   = "Running";
	public static final String STATUS_START_TIME_REACHED  = "StartTimeReached";
	public static final String STATUS_PLAN_DATE_OVERLAP    = "PlanDateOverlap";
	
	public static final String MAIL_SMS_SENT = "MailSMSSent";
	public static final String RESTART_STATUS = "RestartStatus";
	public static final String RETURN_MESSAGE = "ReturnMessage";
	public static final String RUN_NUMBER = "RunNumber";
	public static final String SEVERITY = "Severity";
	public static final String SEVERITY_COLOR = "SeverityColorHex";
	public static final String STREAM_NAME = "StreamName";
	public static final String STREAM_RUN_DETAILS_URL = "StreamRunDetailsUrl";
	public static final String TICKET_ID = "TickedId";
	public static final String WORK_IN_PROGRESS_BY = "WorkInProgressBy";
	public static final String RETURN_CODE = "ReturnCode";
	public static final String PLAN_DATE = "PlanDate";
	
	/**
	 * Fields stay null, 0 or false until they are set.
	 */
	private String agent;
	/**
	 * errorTime is the only field IncidentComperator reads. Its unit is whatever the caller
	 * supplies, and larger values sort first.
	 */
	private long errorTime;
	private String jobDetailsUrl;
	private String jobExecutionsUrl;
	private String jobName;
	private long jobStartTime;
	private String jobStatus;
	private boolean mailsmsSent;
	private String restartStatus;
	private String returnMessage;
	private String runNumber;
	private String severity;
	private String severityColor;
	private String streamName;
	private String streamRunDetailsUrl;
	private String ticketId;
	private String workInProgressBy;
	private String returnCode;
	private long planDate;
	
	/**
	 * Leaves every field at its default, for callers that fill the object through setters.
	 */
	public Incident() {
		
	}
	
	/**
	 * Arguments follow the field declaration order, not the constant order, so returnCode and
	 * planDate come last. Many neighbouring parameters share a type (errorTime and jobStartTime
	 * are longs, most others are Strings), so two swapped arguments compile without error.
	 */
	public Incident(String agent, long errorTime, String jobDetailsUrl, String jobExecutionsUrl, String jobName,
			long jobStartTime, String jobStatus, boolean mailsmsSent, String restartStatus, String returnMessage,
			String runNumber, String severity, String severityColor, String streamName, String streamRunDetailsUrl,
			String ticketId, String workInProgressBy, String returnCode, long planDate) {
		super();
		// Assigning through the setters means any logic added to a setter also applies to objects
		// built here.
		setAgent(agent);
		setErrorTime(errorTime);
		setJobDetailsUrl(jobDetailsUrl);
		setJobExecutionsUrl(jobExecutionsUrl);
		setJobName(jobName);
		setJobStartTime(jobStartTime);
		setJobStatus(jobStatus);
		setMailsmsSent(mailsmsSent);
		setRestartStatus(restartStatus);
		setReturnMessage(returnMessage);
		setRunNumber(runNumber);
		setSeverity(severity);
		setSeverityColor(severityColor);
		setStreamName(streamName);
		setStreamRunDetailsUrl(streamRunDetailsUrl);
		setTicketId(ticketId);
		setWorkInProgressBy(workInProgressBy);
		setReturnCode(returnCode);
		setPlanDate(planDate);
	}
	
	public long getPlanDate() {
		return planDate;
	}

	public void setPlanDate(long planDate) {
		this.planDate = planDate;
	}
	
	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getAgent() {
		return agent;
	}
	public void setAgent(String agent) {
		this.agent = agent;
	}
	public long getErrorTime() {
		return errorTime;
	}
	public void setErrorTime(long errorTime) {
		this.errorTime = errorTime;
	}
	public String getJobDetailsUrl() {
		return jobDetailsUrl;
	}
	public void setJobDetailsUrl(String jobDetailsUrl) {
		this.jobDetailsUrl = jobDetailsUrl;
	}
	public String getJobExecutionsUrl() {
		return jobExecutionsUrl;
	}
	public void setJobExecutionsUrl(String jobExecutionsUrl) {
		this.jobExecutionsUrl = jobExecutionsUrl;
	}
	public String getJobName() {
		return jobName;
	}
	public void setJobName(String jobName) {
		this.jobName = jobName;
	}
	public long getJobStartTime() {
		return jobStartTime;
	}
	public void setJobStartTime(long jobStartTime) {
		this.jobStartTime = jobStartTime;
	}
	public String getJobStatus() {
		return jobStatus;
	}
	public void setJobStatus(String jobStatus) {
		this.jobStatus = jobStatus;
	}
	public boolean isMailsmsSent() {
		return mailsmsSent;
	}
	public void setMailsmsSent(boolean mailsmsSent) {
		this.mailsmsSent = mailsmsSent;
	}
	public String getRestartStatus() {
		return restartStatus;
	}
	public void setRestartStatus(String restartStatus) {
		this.restartStatus = restartStatus;
	}
	public String getReturnMessage() {
		return returnMessage;
	}
	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}
	public String getRunNumber() {
		return runNumber;
	}
	public void setRunNumber(String runNumber) {
		this.runNumber = runNumber;
	}
	public String getSeverity() {
		return severity;
	}
	public void setSeverity(String severity) {
		this.severity = severity;
	}
	public String getSeverityColor() {
		return severityColor;
	}
	public void setSeverityColor(String severityColor) {
		this.severityColor = severityColor;
	}
	public String getStreamName() {
		return streamName;
	}
	public void setStreamName(String streamName) {
		this.streamName = streamName;
	}
	public String getStreamRunDetailsUrl() {
		return streamRunDetailsUrl;
	}
	public void setStreamRunDetailsUrl(String streamRunDetailsUrl) {
		this.streamRunDetailsUrl = streamRunDetailsUrl;
	}
	public String getTicketId() {
		return ticketId;
	}
	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}
	public String getWorkInProgressBy() {
		return workInProgressBy;
	}
	public void setWorkInProgressBy(String workInProgressBy) {
		this.workInProgressBy = workInProgressBy;
	}
	/**
	 * Returns only the stream name, which is null if streamName was never set.
	 */
	public String toString(){
		return this.getStreamName();
	}
}
