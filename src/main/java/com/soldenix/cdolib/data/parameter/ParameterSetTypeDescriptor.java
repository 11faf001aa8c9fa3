package com.soldenix.cdolib.data.parameter;

import com.soldenix.cdolib.data.BeanFieldDescriptor;

import org.exolab.castor.xml.NodeType;

/**
 * Class ParameterSetTypeDescriptor: the ParameterModule and ConfigModule elements of a
 * ParameterSet.
 */
public class ParameterSetTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
	public ParameterSetTypeDescriptor()
	{
		super(ParameterSetType.class, "ParameterSetType");
		// Both are child elements; ConfigModule is accepted though its class keeps nothing.
		BeanFieldDescriptor.addFields(this, NodeType.Element, "ParameterModule", "ConfigModule");
	}
}
