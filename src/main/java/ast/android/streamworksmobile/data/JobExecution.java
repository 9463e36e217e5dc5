/*
 * Holds the values of one execution. They are set once by the constructor and read through
 * getters, and Serializable allows Java serialization of an instance.
 */
package ast.android.streamworksmobile.data;

import java.io.Serializable;

/**
 * One execution of a job. Start and end are in milliseconds, 0 when not set.
 */
public class JobExecution implements Serializable {

	private String jobName;
	private String executionNo;
	private String returnCode;
	private long startDateTime;
	private long endDateTime;
	private String status;

	/**
	 * Stores the arguments unchanged; a time is 0 only if the caller passes 0.
	 */
	public JobExecution(String jobName, String executionNo, String returnCode, long startDateTime, long endDateTime, String status) {
		this.jobName = jobName;
		this.executionNo = executionNo;
		this.returnCode = returnCode;
		this.startDateTime = startDateTime;
		this.endDateTime = endDateTime;
		this.status = status;
	}

	public String getExecutionNo() {
		return executionNo;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public long getStartDateTime() {
		return startDateTime;
	}

	public long getEndDateTime() {
		return endDateTime;
	}

	public String getStatus() {
		return status;
	}
}
