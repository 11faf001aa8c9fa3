/*
 * Bean for a Variable entry of a text composer definition: the field id to set, the literal value,
 * and a VariableTypeType naming how that value is read. It only stores these; VariableDescriptor
 * binds them to XML attributes.
 */
package com.soldenix.cdolib.data.textcomposer;

import com.soldenix.cdolib.data.textcomposer.types.VariableTypeType;

/**
 * Class Variable: sets the field Id to the literal Value, read as Type.
 */
public class Variable implements java.io.Serializable
{
	private java.lang.String _id;

	private VariableTypeType _type;

	/**
	 * Kept as raw text; no conversion by Type happens in this class.
	 */
	private java.lang.String _value;

	public Variable()
	{
		super();
	}

	public java.lang.String getId()
	{
		return this._id;
	}

	public VariableTypeType getType()
	{
		return this._type;
	}

	public java.lang.String getValue()
	{
		return this._value;
	}

	public void setId(final java.lang.String id)
	{
		this._id = id;
	}

	public void setType(final VariableTypeType type)
	{
		this._type = type;
	}

	public void setValue(final java.lang.String value)
	{
		this._value = value;
	}
}
