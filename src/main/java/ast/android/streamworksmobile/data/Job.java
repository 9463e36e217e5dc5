/*
 * Holds one job run as a serializable value: key strings, eight fields and a getter/setter pair
 * for each. Most setters store their argument as given. setJobExecutionsUrl is the only one that
 * normalizes input, and the full constructor goes through it, so that rule also applies at
 * construction. toString returns the job name.
 */
package ast.android.streamworksmobile.data;

import java.io.Serializable;

public class Job implements Serializable{
	
	/**
	 * JOB_NAME, JOB_DETAILS_URL and JOB_EXECUTIONS_URL hold the same text as the like-named
	 * constants in Incident.
	 */
	public static final String EXECUTION_NO = "ExecutionNo";
	public static final String JOB_NAME = "JobName";
	public static final String RETURN_CODE = "ReturnCode";
	public static final String STATUS = "Status";
	
	/**
	 * These ten status values differ from the Stream and Incident set: they add states such as
	 * AbnormallyEnded and ReadyToRun and lack Prepared and PlanDateOverlap.
	 */
	public static final String STATUS_ABNORMALLY_ENDED = "AbnormallyEnded";
	public static final String STATUS_BYPASSED = "Bypassed";
	public static final String STATUS_CHECKING_DEPENDENCIES = "CheckingDependencies";
	public static final String STATUS_COMPLETED = "Completed";
	public static final String STATUS_MANUALLY_HANDLED   = "ManuallyHandled";
	public static final String STATUS_NOT_EXISTENT   = "NotExistent";
	public static final String STATUS_NOT_STARTED  = "NotStarted";
	public static final String STATUS_RUNNING   = "Running";
	public static final String STATUS_START_TIME_REACHED    = "StartTimeReached";
	public static final String STATUS_READY_TO_RUN = "ReadyToRun";
	
	public static final String JOB_DETAILS_URL = "JobDetailsUrl";
	public static final String JOB_EXECUTIONS_URL = "JobExecutionsUrl";
	
	public static final String START_DATE_TIME = "StartDateTime";
	public static final String END_DATE_TIME = "EndDateTime";
    
	private String executionNo;
	private String jobName;
	private String returnCode;
	private String status;
	private String jobExecutionsUrl;
	private String jobDetailsUrl;
	private long startDateTime;
	private long endDateTime;
	
	
	public Job(){
		
	}
	
	/**
	 * executionNumber comes after jobName here, although the fields declare executionNo first. The
	 * first four values are assigned directly, while the URLs and times go through setters, so a
	 * "null" jobExecutionsUrl also becomes null here.
	 */
	public Job(String jobName, String executionNumber, String returnCode,
			String status, String jobExecutionsUrl, String jobDetailsUrl, long startDateTime, long endDateTime) {
		super();
		this.jobName = jobName;
		this.executionNo = executionNumber;
		this.returnCode = returnCode;
		this.status = status;
		this.setJobExecutionsUrl(jobExecutionsUrl);
		this.setJobDetailsUrl(jobDetailsUrl);
		this.setStartDateTime(startDateTime);
		this.setEndDateTime(endDateTime);
	}
	
	public void setExecutionNo(String executionNumber){
		this.executionNo = executionNumber;
	}
	
	public String getExecutionNo(){
		return executionNo;
	}
	
	// A literal "null" string is stored as no URL
	public void setJobExecutionsUrl(String jobExecutionsUrl){
		// A null argument is ignored, so the field keeps its current value; on a freshly built
		// object that value is already null.
		if(jobExecutionsUrl != null){
			this.jobExecutionsUrl = jobExecutionsUrl;
			if(jobExecutionsUrl.equals("null")){
				this.jobExecutionsUrl = null;
			}
		}
	}
	
	public String getJobExecutionsUrl(){
		return jobExecutionsUrl;
	}
	
	public void setJobName(String jobName){
		this.jobName = jobName;
	}
	
	public String getJobName(){
		return jobName;
	}
	
	public void setReturnCode(String returnCode){
		this.returnCode = returnCode;
	}
	
	public String getReturnCode(){
		return returnCode;
	}
	
	public void setStatus(String status){
		this.status = status;
	}
	
	public String getStatus(){
		return status;
	}
	
	public void setJobDetailsUrl(String jobdetailsUrl){
		this.jobDetailsUrl = jobdetailsUrl;
	}
	
	public String getJobDetailsUrl(){
		return jobDetailsUrl;
	}

	public long getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(long startDateTime) {
		this.startDateTime = startDateTime;
	}

	public long getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(long endDateTime) {
		this.endDateTime = endDateTime;
	}
	
	/**
	 * Returns the job name, which is null until it is set.
	 */
	public String toString(){
		return this.getJobName();
	}
}
