package com.soldenix.cdolib.data.textcomposer;

/**
 * Class Break: an empty element; its presence in a block ends the enclosing For.
 */
public class Break implements java.io.Serializable
{
	/**
	 * Carries no data; only its presence in a BlockItem matters.
	 */
	public Break()
	{
		super();
	}
}
