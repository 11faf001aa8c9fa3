package com.soldenix.cdolib.data.parameter;

import com.soldenix.cdolib.data.BeanFieldDescriptor;

import org.exolab.castor.xml.NodeType;

/**
 * Class ParameterTypeDescriptor: the attributes of a parameter, for example
 * &lt;Parameter Name="url" Value="jdbc:..." Type="String" MaxLength="200"/&gt;, and its
 * EnumItem elements.
 */
public class ParameterTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
	public ParameterTypeDescriptor()
	{
		super(ParameterType.class, "ParameterType");
		// Attribute names are matched as spelled here, including the different capitalisation of
		// PrefixMultilangId and PostfixMultiLangId.
		BeanFieldDescriptor.addFields(this, NodeType.Attribute, "Name", "PrefixMultilangId",
				"PostfixMultiLangId", "Value", "Type", "MinLength", "MaxLength");
		BeanFieldDescriptor.addFields(this, NodeType.Element, "EnumItem");
	}
}
