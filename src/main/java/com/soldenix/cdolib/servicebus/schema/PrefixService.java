package com.soldenix.cdolib.servicebus.schema;

/**
 * A prefix service of a plugin: the class the bus creates and asks before every service.
 */
public class PrefixService implements java.io.Serializable {
	private String _name;
	/**
	 * Fully qualified class name the bus creates. It is null until the XML sets it.
	 */
	private String _classPath;

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getClassPath() {
		return _classPath;
	}

	public void setClassPath(String classPath) {
		this._classPath = classPath;
	}
}
