package com.soldenix.cdolib.data.textcomposer;

/**
 * Class Else: the block of an If run when its condition is false.
 */
public class Else extends Block
{
	/**
	 * Adds no members to Block; only its element name Else sets it apart.
	 */
	public Else()
	{
		super();
	}
}
