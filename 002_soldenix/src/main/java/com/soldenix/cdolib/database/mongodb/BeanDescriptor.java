package com.soldenix.cdolib.database.mongodb;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLClassDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Base of the Castor descriptors of the Mongo service language. Its XML names are written as in
 * CommandTransChoiceItemDescriptor: a field "OutputId" is the attribute or element OutputId of the
 * bean's getOutputId/setOutputId, and a repeated element is added by addOutputId. A types.* value
 * is read through its static valueOf(String).
 */
public class BeanDescriptor extends XMLClassDescriptorImpl {
	private Class<?> javaClass;

	public BeanDescriptor(Class<?> javaClass, String strXMLName) {
		super();
		this.javaClass = javaClass;
		setXMLName(strXMLName);
		setElementDefinition(strXMLName != null);
	}

	@Override
	public Class getJavaClass() {
		return javaClass;
	}

	protected void attribute(String strName, Class<?> type) {
		addField(strName, strName, type, NodeType.Attribute, false);
	}

	protected void element(String strName, Class<?> type) {
		addField(strName, strName, type, NodeType.Element, false);
	}

	// An element whose bean property has another name, e.g. If for getCommandIf/setCommandIf
	protected void element(String strXMLName, String strProperty, Class<?> type) {
		addField(strXMLName, strProperty, type, NodeType.Element, false);
	}

	// Every such element, in document order
	protected void elements(String strName, Class<?> type) {
		addField(strName, strName, type, NodeType.Element, true);
	}

	// The items of a choice list: each child element fills a new item; items have no element
	// of their own (as in CommandTransChoiceDescriptor)
	protected void items(String strProperty, Class<?> type, XMLClassDescriptor itemDescriptor) {
		XMLFieldDescriptorImpl desc = addField(null, strProperty, type, NodeType.Element, true);
		desc.setContainer(true);
		desc.setClassDescriptor(itemDescriptor);
	}

	private XMLFieldDescriptorImpl addField(String strXMLName, String strProperty, final Class<?> type,
			NodeType nodeType, final boolean bMultivalued) {
		final Method getter;
		final Method setter;
		try {
			getter = javaClass.getMethod("get" + strProperty);
			setter = javaClass.getMethod((bMultivalued ? "add" : "set") + strProperty, type);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e.toString());
		}
		final boolean bBean = !type.isPrimitive() && type != String.class && !hasValueOf(type);
		FieldHandler handler = new XMLFieldHandler() {
			@Override
			public Object getValue(Object object) throws IllegalStateException {
				return invoke(getter, object);
			}

			@Override
			public void setValue(Object object, Object value) throws IllegalStateException {
				invoke(setter, object, value);
			}

			@Override
			public Object newInstance(Object parent) {
				try {
					return bBean ? type.getDeclaredConstructor().newInstance() : null;
				} catch (Exception e) {
					throw new IllegalStateException(e.toString());
				}
			}
		};
		XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(type, "_" + strProperty, strXMLName, nodeType);
		if (!bBean && !type.isPrimitive() && type != String.class) {
			handler = new EnumFieldHandler(type, handler);
		}
		desc.setImmutable(!bBean);
		desc.setHandler(handler);
		desc.setMultivalued(bMultivalued);
		addFieldDescriptor(desc);
		return desc;
	}

	private static boolean hasValueOf(Class<?> type) {
		try {
			return type.getMethod("valueOf", String.class).getReturnType() == type;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	private static Object invoke(Method method, Object object, Object... args) {
		try {
			return method.invoke(object, args);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause().toString());
		} catch (Exception e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
