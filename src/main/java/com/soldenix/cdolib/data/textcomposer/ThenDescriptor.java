package com.soldenix.cdolib.data.textcomposer;

/**
 * Class ThenDescriptor: the block items of a Then.
 */
public class ThenDescriptor extends BlockDescriptor
{
	public ThenDescriptor()
	{
		// No attribute names, so a Then carries only block items.
		super(Then.class, "Then");
	}
}
