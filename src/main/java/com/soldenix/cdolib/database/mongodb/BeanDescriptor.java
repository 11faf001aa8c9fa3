package com.soldenix.cdolib.database.mongodb;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLClassDescriptor;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

import com.soldenix.cdolib.data.BeanFieldDescriptor;

/**
 * Base of the Castor descriptors of the Mongo service language. Its XML names are written as in
 * CommandTransChoiceItemDescriptor: a field "OutputId" is the attribute or element OutputId of the
 * bean's getOutputId/setOutputId, and a repeated element (a getter giving an array) is added by
 * addOutputId; the fields are described by data.BeanFieldDescriptor.
 */
public class BeanDescriptor extends XMLClassDescriptorImpl {
	private Class<?> javaClass;

	public BeanDescriptor(Class<?> javaClass, String strXMLName) {
		super();
		this.javaClass = javaClass;
		setXMLName(strXMLName);
		// A null XML name gives a descriptor with no element of its own. BlockTypeItemDescriptor
		// uses this so that its children sit directly in the parent element.
		setElementDefinition(strXMLName != null);
	}

	/**
	 * Returns the class given to the constructor, so unmarshalling creates that bean type.
	 */
	@Override
	public Class getJavaClass() {
		return javaClass;
	}

	protected void attribute(String strName) {
		addField(strName, strName, NodeType.Attribute);
	}

	// An attribute whose bean property has another name, e.g. key-iv for getKeyIV/setKeyIV
	protected void attribute(String strXMLName, String strProperty) {
		addField(strXMLName, strProperty, NodeType.Attribute);
	}

	protected void element(String strName) {
		addField(strName, strName, NodeType.Element);
	}

	// An element whose bean property has another name, e.g. If for getCommandIf/setCommandIf
	protected void element(String strXMLName, String strProperty) {
		addField(strXMLName, strProperty, NodeType.Element);
	}

	// The items of a choice list: each child element fills a new item; items have no element
	// of their own (as in CommandTransChoiceDescriptor)
	protected void items(String strProperty, XMLClassDescriptor itemDescriptor) {
		// No XML name is set here. The item descriptor decides which child elements each start a
		// new item.
		addFieldDescriptor(new BeanFieldDescriptor(javaClass, strProperty, itemDescriptor));
	}

	/**
	 * The XML name and the property are kept apart so a tag can differ from its getter and setter,
	 * as If does for CommandIf.
	 */
	private void addField(String strXMLName, String strProperty, NodeType nodeType) {
		XMLFieldDescriptorImpl desc = new BeanFieldDescriptor(javaClass, strProperty, nodeType);
		desc.setXMLName(strXMLName);
		addFieldDescriptor(desc);
	}
}
