package com.soldenix.cdolib.data.textcomposer;

/**
 * Class Field: writes the value of the braced field Id, formatted with Format, between Prefix
 * and Postfix (all three empty when absent).
 */
public class Field implements java.io.Serializable
{
	/**
	 * No default, so a Field without an Id attribute leaves it null.
	 */
	private java.lang.String _id;

	/**
	 * Defaults to empty, so an absent Prefix, Format or Postfix reads as "" rather than null; a
	 * null passed to the setter replaces the default.
	 */
	private java.lang.String _prefix = "";

	private java.lang.String _format = "";

	private java.lang.String _postfix = "";

	public Field()
	{
		super();
	}

	public java.lang.String getId()
	{
		return this._id;
	}

	public java.lang.String getPrefix()
	{
		return this._prefix;
	}

	public java.lang.String getFormat()
	{
		return this._format;
	}

	public java.lang.String getPostfix()
	{
		return this._postfix;
	}

	public void setId(final java.lang.String id)
	{
		this._id = id;
	}

	public void setPrefix(final java.lang.String prefix)
	{
		this._prefix = prefix;
	}

	public void setFormat(final java.lang.String format)
	{
		this._format = format;
	}

	public void setPostfix(final java.lang.String postfix)
	{
		this._postfix = postfix;
	}
}
