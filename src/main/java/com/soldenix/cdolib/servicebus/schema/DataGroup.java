package com.soldenix.cdolib.servicebus.schema;

import java.util.ArrayList;

/**
 * A data group of the bus: the databases SQL trans of the group run in, taken in turn.
 */
public class DataGroup implements java.io.Serializable {
	private String _id;
	private ArrayList<Database> _databaseList = new ArrayList<Database>();

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		this._id = id;
	}

	public void addDatabase(Database database) {
		_databaseList.add(database);
	}

	/**
	 * Returns a new array in the order added. Changing it leaves the group's own list as it was.
	 */
	public Database[] getDatabase() {
		return _databaseList.toArray(new Database[_databaseList.size()]);
	}
}
