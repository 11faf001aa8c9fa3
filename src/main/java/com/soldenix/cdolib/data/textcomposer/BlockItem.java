package com.soldenix.cdolib.data.textcomposer;

/**
 * Class BlockItem: one item of a block. Only one of its members is set; TextComposer checks them
 * in the order label, field, break, return, variable, if, for.
 */
public class BlockItem implements java.io.Serializable
{
	/**
	 * The getter and setter follow the element name Lable as spelled, which the descriptor
	 * registers. The text is written as it is, unlike Field, which looks a value up.
	 */
	private java.lang.String _lable;

	private Field _field;

	private Break _break;

	private Return _return;

	private Variable _variable;

	private If _if;

	private For _for;

	/**
	 * A new item has every member null until its one parsed child is set.
	 */
	public BlockItem()
	{
		super();
	}

	public java.lang.String getLable()
	{
		return this._lable;
	}

	public Field getField()
	{
		return this._field;
	}

	public Break getBreak()
	{
		return this._break;
	}

	public Return getReturn()
	{
		return this._return;
	}

	public Variable getVariable()
	{
		return this._variable;
	}

	public If getIf()
	{
		return this._if;
	}

	public For getFor()
	{
		return this._for;
	}

	public void setLable(final java.lang.String lable)
	{
		this._lable = lable;
	}

	public void setField(final Field field)
	{
		this._field = field;
	}

	public void setBreak(final Break vBreak)
	{
		this._break = vBreak;
	}

	public void setReturn(final Return vReturn)
	{
		this._return = vReturn;
	}

	public void setVariable(final Variable variable)
	{
		this._variable = variable;
	}

	public void setIf(final If vIf)
	{
		this._if = vIf;
	}

	public void setFor(final For vFor)
	{
		this._for = vFor;
	}
}
