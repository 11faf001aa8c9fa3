package com.soldenix.cdolib.data.textcomposer;

/**
 * Class Return: an empty element; its presence in a block ends the whole Text.
 */
public class Return implements java.io.Serializable
{
	/**
	 * Carries no data; only its presence in a BlockItem matters.
	 */
	public Return()
	{
		super();
	}
}
