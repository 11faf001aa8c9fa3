package com.soldenix.cdolib.data.textcomposer;

import com.soldenix.cdolib.data.BeanFieldDescriptor;

import org.exolab.castor.xml.NodeType;

/**
 * Class ComposerDescriptor: the KeyFieldId and KeyFieldValue attributes and the Text elements of
 * a Composer.
 */
public class ComposerDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
	public ComposerDescriptor()
	{
		super(Composer.class, "Composer");
		// The two key settings are attributes and the texts are child elements, hence two calls
		// with different node types.
		BeanFieldDescriptor.addFields(this, NodeType.Attribute, "KeyFieldId", "KeyFieldValue");
		BeanFieldDescriptor.addFields(this, NodeType.Element, "Text");
	}
}
