/*
 * Keeps the items of a command text in document order; Command, CommandThen, CommandElse and
 * CommandFor inherit this list. Items are appended, read by index (IndexOutOfBoundsException when
 * out of range), copied to an array, or counted.
 */
package com.soldenix.cdolib.database.mongodb;

import java.util.ArrayList;

/**
 * The text of a command, built from its items in order.
 */
@SuppressWarnings("serial")
public class CommandBlockType implements java.io.Serializable {
	private ArrayList<CommandBlockTypeItem> _commandBlockTypeItemList = new ArrayList<CommandBlockTypeItem>();

	public void addCommandBlockTypeItem(CommandBlockTypeItem vCommandBlockTypeItem) {
		_commandBlockTypeItemList.add(vCommandBlockTypeItem);
	}

	public CommandBlockTypeItem getCommandBlockTypeItem(int index) {
		return _commandBlockTypeItemList.get(index);
	}

	public CommandBlockTypeItem[] getCommandBlockTypeItem() {
		return _commandBlockTypeItemList.toArray(new CommandBlockTypeItem[_commandBlockTypeItemList.size()]);
	}

	public int getCommandBlockTypeItemCount() {
		return _commandBlockTypeItemList.size();
	}
}
