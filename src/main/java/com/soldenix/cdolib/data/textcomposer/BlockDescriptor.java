package com.soldenix.cdolib.data.textcomposer;

import com.soldenix.cdolib.data.BeanFieldDescriptor;

import org.exolab.castor.xml.NodeType;

/**
 * Class BlockDescriptor: the block items of a Text, Then, Else or For element, in document
 * order, after the attributes the subclass names.
 */
public class BlockDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
	protected BlockDescriptor(Class<? extends Block> clsBlock, String strXMLName, String... strsAttribute)
	{
		super(clsBlock, strXMLName);
		// Then and Else pass no attribute names; For and Text pass theirs here.
		BeanFieldDescriptor.addFields(this, NodeType.Attribute, strsAttribute);
		// All items share one repeated choice field, so text and control items keep their relative
		// order.
		addFieldDescriptor(new BeanFieldDescriptor(clsBlock, "BlockItem", new BlockItemDescriptor()));
	}
}
