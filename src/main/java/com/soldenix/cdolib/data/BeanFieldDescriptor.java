package com.soldenix.cdolib.data;

import java.lang.reflect.Method;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLClassDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor field descriptor of the hand-written descriptors of data.filter, data.parameter and
 * data.textcomposer. The XML name is the bean property name (CamelCase, as "FieldId"). The field
 * is reached through get<Name> and set<Name>; a get<Name> returning an array makes it a repeated
 * field filled through add<Name>. A has<Name> returning false leaves a primitive out when
 * marshalled. A type with a static valueOf(String) is read and written through its text, the way
 * Castor handles its generated enumerations.
 */
public class BeanFieldDescriptor extends XMLFieldDescriptorImpl
{
	public BeanFieldDescriptor(Class<?> clsOwner, String strName, NodeType nodeType)
	{
		// The getter must exist, because findMethod throws IllegalStateException for any missing
		// method except has and valueOf. The getter's return type decides the field type.
		this(clsOwner, strName, nodeType, findMethod(clsOwner, "get" + strName).getReturnType());
	}

	private BeanFieldDescriptor(Class<?> clsOwner, String strName, NodeType nodeType, Class<?> clsGet)
	{
		// An array getter makes its component type the field type. The Castor field name is "_"
		// plus the name, and the XML name is the name as given.
		super(clsGet.isArray() ? clsGet.getComponentType() : clsGet, "_" + strName, strName, nodeType);
		final Class<?> clsType = getFieldType();
		final Method methodGet = findMethod(clsOwner, "get" + strName);
		// The setter or adder is looked up by its exact parameter type, so a primitive field needs
		// a primitive parameter.
		final Method methodSet = findMethod(clsOwner, (clsGet.isArray() ? "add" : "set") + strName, clsType);
		// Only primitive fields look for has<Name>, since they cannot be null. Without it the
		// field is always written.
		final Method methodHas = clsType.isPrimitive() ? findMethod(clsOwner, "has" + strName) : null;
		// Any other type with a public valueOf(String) is treated as enumerated.
		final boolean bEnum = !clsType.isPrimitive() && clsType != String.class
				&& findMethod(clsType, "valueOf", String.class) != null;
		final boolean bImmutable = bEnum || clsType.isPrimitive() || clsType == String.class;

		FieldHandler handler = new XMLFieldHandler()
		{
			@Override
			public Object getValue(Object object) throws IllegalStateException
			{
				try
				{
					// Returning null here makes Castor leave the field out when marshalling.
					if (methodHas != null && !((Boolean) methodHas.invoke(object)))
					{
						return null;
					}
					return methodGet.invoke(object);
				}
				catch (Exception e)
				{
					throw new IllegalStateException(e.toString());
				}
			}

			@Override
			public void setValue(Object object, Object value) throws IllegalStateException
			{
				try
				{
					// For a repeated field this is add<Name>, called once per item.
					methodSet.invoke(object, value);
				}
				catch (Exception e)
				{
					throw new IllegalStateException(e.toString());
				}
			}

			@Override
			public Object newInstance(Object parent)
			{
				try
				{
					// Immutable types get no instance here because they are built from their text.
					// Every other field type needs a no-argument constructor.
					return bImmutable ? null : clsType.getDeclaredConstructor().newInstance();
				}
				catch (Exception e)
				{
					throw new IllegalStateException(e.toString());
				}
			}
		};
		if (bEnum)
		{
			// The wrapper converts between the XML text and the value through valueOf.
			handler = new EnumFieldHandler(clsType, handler);
		}
		setHandler(handler);
		setImmutable(bImmutable);
		setMultivalued(clsGet.isArray());
	}

	/**
	 * A repeated choice group: its items have no element of their own, each child element of the
	 * parent fills one item described by the given descriptor.
	 */
	public BeanFieldDescriptor(Class<?> clsOwner, String strName, XMLClassDescriptor itemDescriptor)
	{
		this(clsOwner, strName, NodeType.Element);
		// With no XML name and container set, each item's element sits directly under the parent.
		setXMLName(null);
		setContainer(true);
		setClassDescriptor(itemDescriptor);
	}

	/**
	 * Adds one field descriptor a name, all of the same node type.
	 */
	public static void addFields(XMLClassDescriptorImpl descriptor, NodeType nodeType, String... strsName)
	{
		for (int i = 0; i < strsName.length; i++)
		{
			descriptor.addFieldDescriptor(new BeanFieldDescriptor(descriptor.getJavaClass(), strsName[i], nodeType));
		}
	}

	private static Method findMethod(Class<?> cls, String strName, Class<?>... clsParams)
	{
		try
		{
			return cls.getMethod(strName, clsParams);
		}
		catch (NoSuchMethodException e)
		{
			// Only has<Name> and valueOf are optional and yield null. Every other missing method
			// stops construction.
			if (strName.startsWith("has") || strName.equals("valueOf"))
			{
				return null;
			}
			throw new IllegalStateException(e);
		}
	}
}
