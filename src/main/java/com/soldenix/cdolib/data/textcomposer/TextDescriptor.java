package com.soldenix.cdolib.data.textcomposer;

/**
 * Class TextDescriptor: a Text: its Id attribute and its block items.
 */
public class TextDescriptor extends BlockDescriptor
{
	public TextDescriptor()
	{
		// Id is the only attribute; the rest of a Text is block items.
		super(Text.class, "Text", "Id");
	}
}
