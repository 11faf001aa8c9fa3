/*
 * Castor class descriptor that maps TextComposer to the TextComposer element and registers its
 * Composer child elements through BeanFieldDescriptor.
 */
package com.soldenix.cdolib.data.textcomposer;

import com.soldenix.cdolib.data.BeanFieldDescriptor;

import org.exolab.castor.xml.NodeType;

/**
 * Class TextComposerDescriptor: the Composer elements of a TextComposer.
 */
public class TextComposerDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
	public TextComposerDescriptor()
	{
		super(TextComposer.class, "TextComposer");
		BeanFieldDescriptor.addFields(this, NodeType.Element, "Composer");
	}
}
