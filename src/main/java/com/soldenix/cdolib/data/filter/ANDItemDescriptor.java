package com.soldenix.cdolib.data.filter;

import com.soldenix.cdolib.data.BeanFieldDescriptor;

import org.exolab.castor.xml.NodeType;

/**
 * Class ANDItemDescriptor: one child of an AND, a nested Filter or a FilterItem.
 */
public class ANDItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
	public ANDItemDescriptor()
	{
		// No element name: an item is written only as its child element.
		super(ANDItem.class, null);
		// As a choice, each item holds exactly one of a Filter or a FilterItem.
		setCompositorAsChoice();
		BeanFieldDescriptor.addFields(this, NodeType.Element, "Filter", "FilterItem");
	}
}
