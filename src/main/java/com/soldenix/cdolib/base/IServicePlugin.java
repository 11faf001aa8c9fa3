package com.soldenix.cdolib.base;

/**
 * A plugin of the bus: the parameters of its own XML, by name.
 */
public interface IServicePlugin {
	public String getParameter(String strName);

	/**
	 * strDefaultValue is returned when the parameter is not set.
	 */
	public String getParameter(String strName, String strDefaultValue);
}
