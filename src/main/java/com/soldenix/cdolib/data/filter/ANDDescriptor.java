package com.soldenix.cdolib.data.filter;

import com.soldenix.cdolib.data.BeanFieldDescriptor;

/**
 * Class ANDDescriptor: the Filter and FilterItem children of an AND element, in document order.
 */
public class ANDDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
	public ANDDescriptor()
	{
		super(AND.class, "AND");
		// The children of AND map to one repeated ANDItem field, and ANDItemDescriptor describes
		// each item.
		addFieldDescriptor(new BeanFieldDescriptor(AND.class, "ANDItem", new ANDItemDescriptor()));
	}
}
