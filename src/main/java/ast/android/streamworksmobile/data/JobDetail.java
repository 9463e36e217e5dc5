/*
 * Holds the detail properties of one job as a serializable value. Every String setter passes its
 * argument through checkValueIsStringWithNull, so once set, those properties read back as text and
 * never as null. bypass (a Boolean) and planDate (a long) are stored unchanged. There is no
 * explicit constructor, so the default one leaves String and Boolean fields null and planDate at
 * 0, and a getter for a property never set still returns null.
 */
package ast.android.streamworksmobile.data;

import java.io.Serializable;

/**
 * Implementing the IsEntityProperty marker lets this object be handled wherever that interface
 * type is expected.
 */
public class JobDetail implements Serializable, IsEntityProperty{
	
	/**
	 * The twenty-one key strings cover the nineteen String fields plus BYPASS and PLAN_DATE.
	 */
	public static final String ACCOUNT = "Account";
    public static final String AGENT = "Agent";
    public static final String BYPASS = "Bypass";
    public static final String JOB_DESCRIPTION = "JobDescription";
    public static final String JOB_NAME = "JobName";
    public static final String JOB_SCRIPT = "JobScript";
    public static final String JOB_TYPE = "JobType";
    public static final String LOGIN_OBJECT = "LoginObject";
    public static final String MANDATOR_NAME = "MandatorName";
    public static final String MAX_RUN_DURATION_IN_SECONDS = "MaxRunDurationInSeconds";
    public static final String PLAN_DATE = "PlanDate";
    public static final String PROCESS_ID = "ProcessId";
    public static final String RUN_NUMBER = "RunNumber";
    public static final String SEVERITY = "Severity";
    public static final String SOURCE_AGENT = "SourceAgent";
    public static final String SOURCE_LOGIN_OBJECT = "SourceLoginObject";
    public static final String STREAM_DESCRIPTION = "StreamDescription";
    public static final String STREAM_NAME = "StreamName";
    public static final String TARGET_AGENT = "TargetAgent";
    public static final String TARGET_LOGIN_OBJECT = "TargetLoginObject";
    public static final String TEMPLATE_TYPE = "TemplateType";
	
    private String account;
    private String agent;
    /**
     * As a boxed Boolean it has three states: true, false, or null when never set or set to null.
     * Callers that unbox it must handle null.
     */
    private Boolean bypass;
    private String jobDescription;
    private String jobName;
    private String jobScript;
    private String jobType;
    private String loginObject;
    /**
     * Kept as text rather than a number; no parsing happens here, so any string, including "", is
     * accepted.
     */
    private String maxRunDurationInSeconds;
    private String processID;
    private String runNumber;
    private String severity;
    private String sourceAgent;
    private String sourceLoginObject;
    private String targetAgent;
    private String targetLoginObject;
    private String mandatorName;
    /**
     * A plain long that is not normalized like the String fields; it is 0 until set.
     */
    private long planDate;
    private String streamName;
    private String templateType;
    private String streamDescription;
    
	/**
	 * For example, setAccount("null") and setAccount(null) both make getAccount() return "", while
	 * setAccount("ops") stores "ops".
	 */
	public void setAccount(String account) {
		 this.account = checkValueIsStringWithNull(account);
	}
	
	public String getAccount(){
		return account;
	}
	
	public void setAgent(String agent) {
		this.agent = checkValueIsStringWithNull(agent);
	}
	
	public String getAgent(){
		return agent;
	}
	
	public void setJobName(String jobName) {
		this.jobName = checkValueIsStringWithNull(jobName);
	}
	
	public String getJobName(){
		return jobName;
	}
	
	public void setMandatorName(String mandatorName) {
		this.mandatorName = checkValueIsStringWithNull(mandatorName);
	}
	
	public String getMandatorName(){
		return mandatorName;
	}
	
	public void setPlanDate(long planDate) {
		this.planDate = planDate;
	}

	public long getPlanDate() {
		return planDate;
	}
	
	public void setSeverity(String severity) {
		this.severity = checkValueIsStringWithNull(severity);
	}
	
	public String getSeverity(){
		return severity;
	}
	
	public void setStreamName(String streamName) {
		this.streamName = checkValueIsStringWithNull(streamName);
	}
	
	public String getStreamName(){
		return streamName;
	}
	
	/**
	 * Stored as given, without the normalization the String setters apply.
	 */
	public void setBypass(Boolean bypass) {
		this.bypass = bypass;
	}
	
	public Boolean getBypass(){
		return bypass;
	}
	
	public String getJobDescription() {
		return jobDescription;
	}
	
	public void setJobDescription(String jobDescription) {
		this.jobDescription = checkValueIsStringWithNull(jobDescription);
	}
	
	public String getJobScript() {
		return jobScript;
	}
	
	public void setJobScript(String jobScript) {
		this.jobScript = checkValueIsStringWithNull(jobScript);
	}
	
	public String getJobType() {
		return jobType;
	}
	
	public void setJobType(String jobType) {
		this.jobType = checkValueIsStringWithNull(jobType);
	}
	
	public String getMaxRunDurationInSeconds() {
		return maxRunDurationInSeconds;
	}
	
	public void setMaxRunDurationInSeconds(String maxRunDurationInSeconds) {
		this.maxRunDurationInSeconds = checkValueIsStringWithNull(maxRunDurationInSeconds);
	}
	
	/**
	 * The getter is named getProcessId and the setter setProcessID; both use the processID field.
	 */
	public String getProcessId() {
		return processID;
	}
	
	public void setProcessID(String processId) {
		this.processID = checkValueIsStringWithNull(processId);
	}
	
	public String getRunNumber() {
		return runNumber;
	}
	
	public void setRunNumber(String runNumber) {
		this.runNumber = checkValueIsStringWithNull(runNumber);
	}
	
	public String getStreamDescription() {
		return streamDescription;
	}
	
	public void setStreamDescription(String streamDescription) {
		this.streamDescription = checkValueIsStringWithNull(streamDescription);
	}
	
	public String getTemplateType() {
		return templateType;
	}
	
	public void setTemplateType(String templateType) {
		this.templateType = checkValueIsStringWithNull(templateType);
	}
	
	public String getLoginObject() {
		return loginObject;
	}
	
	public void setLoginObject(String loginObject) {
		this.loginObject = checkValueIsStringWithNull(loginObject);
	}
	
	public String getSourceAgent() {
		return sourceAgent;
	}
	
	public void setSourceAgent(String sourceAgent) {
		this.sourceAgent = checkValueIsStringWithNull(sourceAgent);
	}
	
	public String getSourceLoginObject() {
		return sourceLoginObject;
	}
	
	public void setSourceLoginObject(String sourceLoginObject) {
		this.sourceLoginObject = checkValueIsStringWithNull(sourceLoginObject);
	}
	
	public String getTargetAgent() {
		return targetAgent;
	}
	
	public void setTargetAgent(String targetAgent) {
		this.targetAgent = checkValueIsStringWithNull(targetAgent);
	}
	
	public String getTargetLoginObject() {
		return targetLoginObject;
	}
	
	public void setTargetLoginObject(String targetLoginObject) {
		this.targetLoginObject = checkValueIsStringWithNull(targetLoginObject);
	}
	
	
	// Maps null and the literal "null" string to an empty string
	private String checkValueIsStringWithNull(String value){
		// The match is exact and case-sensitive: "null" becomes "", but "NULL", " null" and
		// "nullable" pass through unchanged. The null check runs first, so equals is never called
		// on a null reference.
		if(value == null || value.equals("null")){
			return "";
		}else {
			return value;
		}
	}
}
