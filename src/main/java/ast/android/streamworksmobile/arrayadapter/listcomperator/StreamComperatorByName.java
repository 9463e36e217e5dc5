/*
 * Orders streams by name with String.compareTo, which is case-sensitive, so "Zeta" sorts before
 * "alpha". A null first name throws NullPointerException.
 */
package ast.android.streamworksmobile.arrayadapter.listcomperator;

import ast.android.streamworksmobile.data.Stream;

import java.util.Comparator;

public class StreamComperatorByName implements Comparator<Stream>{

	public StreamComperatorByName(){
		
	}
	@Override
	public int compare(Stream stream1, Stream stream2) {
		String str1 = stream1.getStreamName();
		String str2 = stream2.getStreamName();
		return str1.compareTo(str2);
	}

}
