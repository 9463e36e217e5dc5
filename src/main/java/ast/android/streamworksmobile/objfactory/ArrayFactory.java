/*
 * Converts untyped Object arrays into typed arrays of the data classes, with one static method per
 * type that all follow the same steps. Each method returns null when the input is null, has length
 * zero, or has a first element that is not of the target type. Otherwise it allocates a typed
 * array of the same length and casts every element into it in order.
 */
package ast.android.streamworksmobile.objfactory;

import ast.android.streamworksmobile.data.Incident;
import ast.android.streamworksmobile.data.Job;
import ast.android.streamworksmobile.data.JobExecution;
import ast.android.streamworksmobile.data.Mandator;
import ast.android.streamworksmobile.data.Stream;

/**
 * A simple helper to create typed arrays from object arrays.
 * Returns null if the input is null, empty or of another type.
 *
 */
public class ArrayFactory {
	
	public static Mandator[] createMandatorArray(Object[] objMandators) {
		Mandator[] mandators = null;
		
		// Only element 0 is type-checked. {mandatorA, null} yields {mandatorA, null}, while {null,
		// mandatorA} yields null because instanceof is false for null. A later element of another
		// type makes the cast below throw ClassCastException.
		if (objMandators != null 
				&& objMandators.length != 0
				&& (objMandators[0] instanceof Mandator)) {
			mandators = new Mandator
					[objMandators.length];
			for (int i = 0; i < objMandators.length; i++) {
				mandators[i] = (Mandator) objMandators[i];
			}
		}
		return mandators;
	}

	/**
	 * Same rule as createMandatorArray: the first element decides, and later elements are cast
	 * without a check.
	 */
	public static Stream[] createStreamArray(Object[] objStreams) {
		
		Stream[] streams = null;
		
		if (objStreams != null 
				&& objStreams.length != 0
				&& (objStreams[0] instanceof Stream)) {
			streams = new Stream
					[objStreams.length];
			for (int i = 0; i < objStreams.length; i++) {
				streams[i] = (Stream) objStreams[i];
			}
		}
		return streams;
	}

	public static Incident[] createIncidentsArray(Object[] objIncidents) {
		Incident[] incidents = null;
		
		if (objIncidents != null 
				&& objIncidents.length != 0
				&& (objIncidents[0] instanceof Incident)) {
			incidents = new Incident
					[objIncidents.length];
			for (int i = 0; i < objIncidents.length; i++) {
				incidents[i] = (Incident) objIncidents[i];
			}
		}
		return incidents;
	}

	public static Job[] createJobArray(Object[] objJobs) {
		Job[] jobs = null;
		
		if (objJobs != null 
				&& objJobs.length != 0
				&& (objJobs[0] instanceof Job)) {
			jobs = new Job
					[objJobs.length];
			for (int i = 0; i < objJobs.length; i++) {
				jobs[i] = (Job) objJobs[i];
			}
		}
		return jobs;
	}
	
	/**
	 * The result has exactly the input length and keeps element order, so index i of the input
	 * maps to index i of the output.
	 */
	public static JobExecution[] createJobExecutions(Object[] objJobExecution) {
		JobExecution[] jobExecution = null;
		
		if (objJobExecution != null 
				&& objJobExecution.length != 0
				&& (objJobExecution[0] instanceof JobExecution)) {
			jobExecution = new JobExecution
					[objJobExecution.length];
			for (int i = 0; i < objJobExecution.length; i++) {
				jobExecution[i] = (JobExecution) objJobExecution[i];
			}
		}
		return jobExecution;
	}
}
