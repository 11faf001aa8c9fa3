package com.soldenix.cdolib.data.filter;

import com.soldenix.cdolib.data.BeanFieldDescriptor;

/**
 * Class ORDescriptor: the Filter and FilterItem children of an OR element, in document order.
 */
public class ORDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
	public ORDescriptor()
	{
		super(OR.class, "OR");
		// Each child becomes one ORItem, so mixed Filter and FilterItem children keep their
		// relative order.
		addFieldDescriptor(new BeanFieldDescriptor(OR.class, "ORItem", new ORItemDescriptor()));
	}
}
