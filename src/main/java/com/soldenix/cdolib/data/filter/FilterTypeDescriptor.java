package com.soldenix.cdolib.data.filter;

import com.soldenix.cdolib.data.BeanFieldDescriptor;

import org.exolab.castor.xml.NodeType;

/**
 * Class FilterTypeDescriptor: a Filter holds one FilterItem, one AND or one OR element.
 */
public class FilterTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
	public FilterTypeDescriptor()
	{
		super(FilterType.class, "FilterType");
		// A choice, so a Filter carries one of these three children rather than a sequence of
		// them.
		setCompositorAsChoice();
		BeanFieldDescriptor.addFields(this, NodeType.Element, "FilterItem", "AND", "OR");
	}
}
