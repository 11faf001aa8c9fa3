package com.soldenix.cdolib.data.textcomposer;

import com.soldenix.cdolib.data.BeanFieldDescriptor;

import org.exolab.castor.xml.NodeType;

/**
 * Class FieldDescriptor: the Id, Prefix, Format and Postfix attributes of a Field.
 */
public class FieldDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
	public FieldDescriptor()
	{
		super(Field.class, "Field");
		// All four are attributes; a Field has no child elements.
		BeanFieldDescriptor.addFields(this, NodeType.Attribute, "Id", "Prefix", "Format", "Postfix");
	}
}
