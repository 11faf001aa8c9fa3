package com.soldenix.cdolib.data.parameter;

/**
 * Class Parameter: one parameter of a module, the element form of ParameterType.
 */
public class Parameter extends com.soldenix.cdolib.data.parameter.ParameterType
implements java.io.Serializable
{
	/**
	 * Adds no members, so a Parameter carries exactly the data of a ParameterType.
	 */
	public Parameter()
	{
		super();
	}
}
