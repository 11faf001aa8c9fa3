package com.soldenix.cdolib.data.textcomposer;

/**
 * Class Block: a list of block items (Lable, Field, Break, Return, Variable, If, For) run in
 * document order. Text, Then, Else and For are blocks.
 */
public class Block implements java.io.Serializable
{
	/**
	 * Raw Vector filled only by addBlockItem, so every element is a BlockItem and items run in the
	 * order added.
	 */
	private java.util.Vector _items = new java.util.Vector();

	public Block()
	{
		super();
	}

	public void addBlockItem(final BlockItem vBlockItem)
	{
		_items.addElement(vBlockItem);
	}

	public BlockItem getBlockItem(final int index)
	{
		return (BlockItem) _items.elementAt(index);
	}

	public BlockItem[] getBlockItem()
	{
		// A new array each call; changing it does not change the block.
		BlockItem[] mArray = new BlockItem[_items.size()];
		_items.copyInto(mArray);
		return mArray;
	}

	public int getBlockItemCount()
	{
		return _items.size();
	}
}
