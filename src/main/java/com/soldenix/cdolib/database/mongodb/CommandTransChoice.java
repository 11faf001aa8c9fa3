/*
 * Keeps the items of a CommandTrans in one ordered list, with append, indexed get, array copy and
 * count.
 */
package com.soldenix.cdolib.database.mongodb;

import java.util.ArrayList;

/**
 * The items of a CommandTrans, in document order.
 */
@SuppressWarnings("serial")
public class CommandTransChoice implements java.io.Serializable {
	private ArrayList<CommandTransChoiceItem> _commandTransChoiceItemList = new ArrayList<CommandTransChoiceItem>();

	public void addCommandTransChoiceItem(CommandTransChoiceItem vCommandTransChoiceItem) {
		_commandTransChoiceItemList.add(vCommandTransChoiceItem);
	}

	/**
	 * Index must lie from 0 to count minus 1; otherwise ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public CommandTransChoiceItem getCommandTransChoiceItem(int index) {
		return _commandTransChoiceItemList.get(index);
	}

	/**
	 * Builds a new array on each call, so changing it leaves the list unchanged.
	 */
	public CommandTransChoiceItem[] getCommandTransChoiceItem() {
		return _commandTransChoiceItemList.toArray(new CommandTransChoiceItem[_commandTransChoiceItemList.size()]);
	}

	public int getCommandTransChoiceItemCount() {
		return _commandTransChoiceItemList.size();
	}
}
