package com.soldenix.cdolib.data.textcomposer;

import com.soldenix.cdolib.data.BeanFieldDescriptor;

import org.exolab.castor.xml.NodeType;

/**
 * Class VariableDescriptor: the Id, Type and Value attributes of a Variable.
 */
public class VariableDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
	public VariableDescriptor()
	{
		super(Variable.class, "Variable");
		// All three are attributes; a Variable has no child elements.
		BeanFieldDescriptor.addFields(this, NodeType.Attribute, "Id", "Type", "Value");
	}
}
