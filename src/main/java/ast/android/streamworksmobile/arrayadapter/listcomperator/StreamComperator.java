/*
 * Orders streams by plan date with smaller values first. Comparing with < and == cannot overflow
 * the way subtracting two longs could, and equal dates return 0, so ties keep their input order
 * under a stable sort.
 */
package ast.android.streamworksmobile.arrayadapter.listcomperator;

import ast.android.streamworksmobile.data.Stream;

import java.util.Comparator;

public class StreamComperator implements Comparator<Stream>{

	public StreamComperator() {
		
	}
	
	// Sorts by plan date, oldest first
	@Override
	public int compare(Stream stream1, Stream stream2) {
		final long date1 = stream1.getPlanDate();
		final long date2 = stream2.getPlanDate();
		
		if (date1 == date2) {
			  return 0;
		}
		else if (date1 < date2) {
			return -1;
		}
		else {
			return 1;
		}
	}

}
