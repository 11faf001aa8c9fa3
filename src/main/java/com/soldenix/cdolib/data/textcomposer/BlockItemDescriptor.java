package com.soldenix.cdolib.data.textcomposer;

import com.soldenix.cdolib.data.BeanFieldDescriptor;

import org.exolab.castor.xml.NodeType;

/**
 * Class BlockItemDescriptor: one child element of a block, Lable (its text is written as it is),
 * Field, Break, Return, Variable, If or For.
 */
public class BlockItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
	public BlockItemDescriptor()
	{
		// No XML name: an item is just its chosen child element, one of the seven listed below.
		super(BlockItem.class, null);
		setCompositorAsChoice();
		BeanFieldDescriptor.addFields(this, NodeType.Element, "Lable", "Field", "Break", "Return", "Variable", "If", "For");
	}
}
