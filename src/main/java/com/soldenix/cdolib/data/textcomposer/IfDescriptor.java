package com.soldenix.cdolib.data.textcomposer;

import com.soldenix.cdolib.data.BeanFieldDescriptor;

import org.exolab.castor.xml.NodeType;

/**
 * Class IfDescriptor: the Value1, Operator, Value2 and Type attributes and the Then and Else
 * elements of an If.
 */
public class IfDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
	public IfDescriptor()
	{
		super(If.class, "If");
		// The condition parts are attributes and Then and Else are child elements, hence two
		// calls.
		BeanFieldDescriptor.addFields(this, NodeType.Attribute, "Value1", "Operator", "Value2", "Type");
		BeanFieldDescriptor.addFields(this, NodeType.Element, "Then", "Else");
	}
}
