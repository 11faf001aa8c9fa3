package com.soldenix.cdolib.data.textcomposer;

/**
 * Class Then: the block of an If run when its condition is true.
 */
public class Then extends Block
{
	/**
	 * Adds no members to Block; only its element name Then sets it apart.
	 */
	public Then()
	{
		super();
	}
}
