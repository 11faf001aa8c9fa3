package com.soldenix.cdolib.base;

import java.util.Properties;

/**
 * Base of objects configured by named text parameters held in a Properties.
 */
public class PropertiesExt
{
	/**
	 * Protected so subclasses can fill it; getParameter reads it with no default.
	 */
	protected Properties properties = new Properties();

	/**
	 * @return the parameter's value, or null when it is not set
	 */
	public String getParameter(String strName)
	{
		return properties.getProperty(strName);
	}
}
