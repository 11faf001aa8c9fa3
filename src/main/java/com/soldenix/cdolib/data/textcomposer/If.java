/*
 * Holds one conditional of a text composer definition as a plain bean: two operand strings, an
 * operator and a read type from the types package, and the Then and Else blocks. The accessors
 * only store and return values, and nothing here compares operands or picks a block; IfDescriptor
 * binds these properties to XML attributes and child elements.
 */
package com.soldenix.cdolib.data.textcomposer;

import com.soldenix.cdolib.data.textcomposer.types.IfOperatorType;
import com.soldenix.cdolib.data.textcomposer.types.IfTypeType;

/**
 * Class If: runs Then when Value1 (a braced field id) compares with Value2 by Operator, read as
 * Type, and Else otherwise.
 */
public class If implements java.io.Serializable
{
	private java.lang.String _value1;

	private IfOperatorType _operator;

	private java.lang.String _value2;

	private IfTypeType _type;

	private Then _then;

	/**
	 * Named _else, with a setter parameter called vElse, because else is a Java keyword.
	 */
	private Else _else;

	public If()
	{
		super();
	}

	public java.lang.String getValue1()
	{
		return this._value1;
	}

	public IfOperatorType getOperator()
	{
		return this._operator;
	}

	public java.lang.String getValue2()
	{
		return this._value2;
	}

	public IfTypeType getType()
	{
		return this._type;
	}

	public Then getThen()
	{
		return this._then;
	}

	public Else getElse()
	{
		return this._else;
	}

	public void setValue1(final java.lang.String value1)
	{
		this._value1 = value1;
	}

	public void setOperator(final IfOperatorType operator)
	{
		this._operator = operator;
	}

	public void setValue2(final java.lang.String value2)
	{
		this._value2 = value2;
	}

	public void setType(final IfTypeType type)
	{
		this._type = type;
	}

	public void setThen(final Then then)
	{
		this._then = then;
	}

	public void setElse(final Else vElse)
	{
		this._else = vElse;
	}
}
