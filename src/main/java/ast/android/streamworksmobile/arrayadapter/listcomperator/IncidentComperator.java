/*
 * Orders incidents by error time with larger values first. For example, 200 against 100 returns
 * -1, which places 200 ahead, and equal times return 0.
 */
package ast.android.streamworksmobile.arrayadapter.listcomperator;

import ast.android.streamworksmobile.data.Incident;

import java.util.Comparator;

public class IncidentComperator implements Comparator<Incident>{

	public IncidentComperator() {
		
	}
	
	// Sorts by error time, newest first
	@Override
	public int compare(Incident incident1, Incident incident2) {
		final long date1 = incident1.getErrorTime();
		final long date2 = incident2.getErrorTime();
		
		if (date1 == date2) {
			  return 0;
		}
		else if (date1 > date2) {
			return -1;
		}
		else {
			return 1;
		}
	}

}
