package com.soldenix.cdolib.data.textcomposer;

/**
 * Class Text: a block whose output is stored under its Id.
 */
public class Text extends Block
{
	/**
	 * Read from the Id attribute that TextDescriptor registers.
	 */
	private java.lang.String _id;

	public Text()
	{
		super();
	}

	public java.lang.String getId()
	{
		return this._id;
	}

	public void setId(final java.lang.String id)
	{
		this._id = id;
	}
}
