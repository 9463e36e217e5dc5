package ast.android.streamworksmobile.data;

import java.io.Serializable;

/**
 * A mandator of the logged in user, as the server lists it.
 */
public class Mandator implements Serializable {

	private String name;
	private String id;

	/**
	 * Both values are stored as given, null included. There are no setters.
	 */
	public Mandator(String name, String id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}
}
