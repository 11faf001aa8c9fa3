/*
 * Base of Insert and Delete: SQL text split into items kept in document order.
 */
package com.soldenix.cdolib.database.dataservice;

import java.util.ArrayList;

/**
 * 一条SQL语句,由各项的SQL文本依次拼成;文本中的{fieldId}是请求中的值,作为参数传入
 */
public class SQLBlockType implements java.io.Serializable {
	private ArrayList<SQLBlockTypeItem> _items = new ArrayList<SQLBlockTypeItem>();

	public void addSQLBlockTypeItem(SQLBlockTypeItem vSQLBlockTypeItem) {
		_items.add(vSQLBlockTypeItem);
	}

	public SQLBlockTypeItem[] getSQLBlockTypeItem() {
		// DataEngine.getSQL joins the items of this copy in order, without separators.
		return _items.toArray(new SQLBlockTypeItem[_items.size()]);
	}
}
