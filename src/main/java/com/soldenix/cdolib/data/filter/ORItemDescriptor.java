package com.soldenix.cdolib.data.filter;

import com.soldenix.cdolib.data.BeanFieldDescriptor;

import org.exolab.castor.xml.NodeType;

/**
 * Class ORItemDescriptor: one child of an OR, a nested Filter or a FilterItem.
 */
public class ORItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
	public ORItemDescriptor()
	{
		// No XML name: an ORItem has no element of its own, only the Filter or FilterItem child
		// chosen below.
		super(ORItem.class, null);
		setCompositorAsChoice();
		BeanFieldDescriptor.addFields(this, NodeType.Element, "Filter", "FilterItem");
	}
}
