package com.soldenix.cdolib.database.mongodb;

import java.util.ArrayList;

/**
 * A block of items (Command, SetVar, If, For, Return, Break, HandleTrans, Log) run in order.
 */
@SuppressWarnings("serial")
public class BlockType implements java.io.Serializable {
	/**
	 * Insertion order is run order. Nothing here removes or reorders items.
	 */
	private ArrayList<BlockTypeItem> _blockTypeItemList = new ArrayList<BlockTypeItem>();

	public void addBlockTypeItem(BlockTypeItem vBlockTypeItem) {
		_blockTypeItemList.add(vBlockTypeItem);
	}

	public BlockTypeItem getBlockTypeItem(int index) {
		return _blockTypeItemList.get(index);
	}

	/**
	 * Returns a new array, so changing it does not alter the block.
	 */
	public BlockTypeItem[] getBlockTypeItem() {
		return _blockTypeItemList.toArray(new BlockTypeItem[_blockTypeItemList.size()]);
	}

	public int getBlockTypeItemCount() {
		return _blockTypeItemList.size();
	}
}
