package com.soldenix.cdolib.data.parameter;

/**
 * Class EnumItem: an element of the parameter file that nothing reads yet; it is accepted empty.
 */
public class EnumItem implements java.io.Serializable
{
	/**
	 * Has no members; the element is only accepted, nothing in it is kept.
	 */
	public EnumItem()
	{
		super();
	}
}
