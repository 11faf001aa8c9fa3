package com.soldenix.cdolib.data.filter;

import com.soldenix.cdolib.data.BeanFieldDescriptor;

import org.exolab.castor.xml.NodeType;

/**
 * Class FilterItemTypeDescriptor: the four attributes of a FilterItem, for example
 * &lt;FilterItem FieldId="nAge" FieldType="Integer" Operator="&amp;gt;=" FieldValue="18"/&gt;.
 */
public class FilterItemTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
	public FilterItemTypeDescriptor()
	{
		super(FilterItemType.class, "FilterItemType");
		// All four are attributes, not child elements, so each name must match the attribute
		// spelling and case in the file.
		BeanFieldDescriptor.addFields(this, NodeType.Attribute, "FieldId", "FieldType", "Operator", "FieldValue");
	}
}
