package com.soldenix.cdolib.data.textcomposer;

/**
 * Class ForDescriptor: a For: its FromIndex, Count and IndexId attributes and its
 * block items.
 */
public class ForDescriptor extends BlockDescriptor
{
	public ForDescriptor()
	{
		// These three are attributes; the loop body is the block items.
		super(For.class, "For", "FromIndex", "Count", "IndexId");
	}
}
