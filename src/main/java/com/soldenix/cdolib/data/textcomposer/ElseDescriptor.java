package com.soldenix.cdolib.data.textcomposer;

/**
 * Class ElseDescriptor: the block items of an Else.
 */
public class ElseDescriptor extends BlockDescriptor
{
	public ElseDescriptor()
	{
		// No attribute names, so an Else carries only block items.
		super(Else.class, "Else");
	}
}
