/*
 * Keeps the statements of one transaction group in an ordered list that can be appended to or
 * inserted into, and reads them back as an array copy.
 */
package com.soldenix.cdolib.database.dataservice;

import java.util.ArrayList;

/**
 * SQL事务中按顺序执行的语句
 */
public class SQLTransChoice implements java.io.Serializable {
	private ArrayList<SQLTransChoiceItem> _items = new ArrayList<SQLTransChoiceItem>();

	public void addSQLTransChoiceItem(SQLTransChoiceItem vSQLTransChoiceItem) {
		_items.add(vSQLTransChoiceItem);
	}

	/**
	 * Shifts later items right; index must be from 0 to the current size or ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public void addSQLTransChoiceItem(int index, SQLTransChoiceItem vSQLTransChoiceItem) {
		_items.add(index, vSQLTransChoiceItem);
	}

	public SQLTransChoiceItem[] getSQLTransChoiceItem() {
		return _items.toArray(new SQLTransChoiceItem[_items.size()]);
	}
}
