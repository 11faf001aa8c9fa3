package com.soldenix.cdolib.data.parameter;

/**
 * Class ParameterDescriptor: a ParameterType read from a Parameter element.
 */
public class ParameterDescriptor extends com.soldenix.cdolib.data.parameter.ParameterTypeDescriptor
{
	public ParameterDescriptor()
	{
		super();
		// Inherited attributes come from a separate ParameterTypeDescriptor; the class and XML
		// name are then switched to Parameter.
		setExtendsWithoutFlatten(new com.soldenix.cdolib.data.parameter.ParameterTypeDescriptor());
		setJavaClass(com.soldenix.cdolib.data.parameter.Parameter.class);
		setXMLName("Parameter");
	}
}
