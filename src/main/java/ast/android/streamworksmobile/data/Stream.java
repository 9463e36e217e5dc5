/*
 * Holds one stream run as a serializable value: key strings, nine fields and a getter/setter pair
 * for each, with no setter changing its argument. The full constructor fills every field through
 * its setter. StreamComperator sorts these objects by planDate, StreamComperatorByName sorts them
 * by streamName, and toString returns the stream name.
 */
package ast.android.streamworksmobile.data;

import java.io.Serializable;

public class Stream implements Serializable{
	
	public static final String JOB_LIST_URL = "JobListUrl";
	public static final String MANDATOR_NAME = "MandatorName";
	public static final String PLAN_DATE = "PlanDate";
	public static final String RUN_NUMBER = "RunNumber";
	public static final String STATUS = "Status";
	public static final String STREAM_NAME = "StreamName";
	/**
	 * Although the name refers to stream properties, the text is "StreamRunDetailsUrl", the same
	 * as Incident.STREAM_RUN_DETAILS_URL. The field and accessors use the StreamProperties name.
	 */
	public static final String STREAM_PROPERTIES_URL ="StreamRunDetailsUrl";
	
	/**
	 * These are the same seven status strings as Incident's STATUS_* constants; Job uses a
	 * different set.
	 */
	public static final String STATUS_BYPASSED = "Bypassed";
	public static final String STATUS_CHECKING_DEPENDENCIES = "CheckingDependencies";
	public static final String STATUS_COMPLETED = "Completed";
	public static final String STATUS_PREPARED   = "Prepared";
	public static final String STATUS_RUNNING   = "Running";
	public static final String STATUS_START_TIME_REACHED  = "StartTimeReached";
	public static final String STATUS_PLAN_DATE_OVERLAP    = "PlanDateOverlap";
	
	public static final String START_DATE_TIME = "StartDateTime";
	public static final String END_DATE_TIME = "EndDateTime";
	
	private String jobListUrl;
	private String mandatorName;
	/**
	 * planDate is the sort key for StreamComperator, with smaller values first.
	 */
	private long planDate;
	private String runNumber;
	private String status;
	private String streamName;
	private String streamPropertiesUrl;
	private long startDateTime;
	private long endDateTime;
	
	public Stream(){
		
	}
	/**
	 * Parameter order differs from the field order. startDateTime and endDateTime are adjacent
	 * longs, so swapping them compiles without error.
	 */
	public Stream(String streamName, long planDate, String runNumber,
			String status, String mandatorName, String jobListURL, String streamPropertiesUrl, long startDateTime, long endDateTime) {
		super();
		setStreamName(streamName);
		setJobListUrl(jobListURL);
		setStreamPropertiesUrl(streamPropertiesUrl);
		setPlanDate(planDate);
		setRunNumber(runNumber);
		setStatus(status);
		setMandatorName(mandatorName);
		setJobListUrl(jobListURL);
		setStartDateTime(startDateTime);
		setEndDateTime(endDateTime);
	}
	
	public void setJobListUrl(String jobListUrl){
		this.jobListUrl = jobListUrl;
	}
	
	public String getJobListUrl(){
		return jobListUrl;
	}
	
	public void setMandatorName(String mandatorName){
		this.mandatorName = mandatorName;
	}
	
	public String getMandatorName(){
		return mandatorName;
	}
	
	public void setPlanDate(long planDate){
		this.planDate = planDate;
	}
	
	public long getPlanDate(){
		return planDate;
	}
	
	public void setRunNumber(String runNumber){
		this.runNumber = runNumber;
	}
	
	public String getRunNumber(){
		return runNumber;
	}
	
	public void setStatus(String status){
		this.status = status;
	}
	
	public String getStatus(){
		return status;
	}
	
	public void setStreamName(String streamName){
		this.streamName = streamName;
	}
	
	public String getStreamName(){
		return streamName;
	}
	
	/**
	 * Returns only the stream name, which is null if it was never set.
	 */
	public String toString(){
		return this.getStreamName();
	}
	
	public void setStreamPropertiesUrl(String streamPropertiesUrl){
		this.streamPropertiesUrl = streamPropertiesUrl;
	}
	
	public String getStreamPropertiesUrl(){
		return streamPropertiesUrl;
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
}
