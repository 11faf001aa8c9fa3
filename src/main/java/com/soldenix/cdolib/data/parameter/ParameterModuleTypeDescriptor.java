package com.soldenix.cdolib.data.parameter;

import com.soldenix.cdolib.data.BeanFieldDescriptor;

import org.exolab.castor.xml.NodeType;

/**
 * Class ParameterModuleTypeDescriptor: the Name attribute and the Parameter elements of a
 * ParameterModule.
 */
public class ParameterModuleTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
	public ParameterModuleTypeDescriptor()
	{
		super(ParameterModuleType.class, "ParameterModuleType");
		// Name is registered as an attribute and Parameter as a repeated child element, hence two
		// calls with different node types.
		BeanFieldDescriptor.addFields(this, NodeType.Attribute, "Name");
		BeanFieldDescriptor.addFields(this, NodeType.Element, "Parameter");
	}
}
