/*
 * Names the bus service and transaction asked before a record is moved, with an ordered list of
 * items that each map a record column to a request field. Items are appended with addCheckToDoItem
 * and read back as an array copy, which has length zero when none were added.
 */
package com.soldenix.cdolib.database.datatransfer;

import java.util.ArrayList;

/**
 * 搬移一条记录前向总线询问的服务与事务,各项把记录的列放入询问请求
 */
public class CheckToDo implements java.io.Serializable {
	private String _serviceName;
	private String _transName;
	private ArrayList<CheckToDoItem> _checkToDoItemList = new ArrayList<CheckToDoItem>();

	public String getServiceName() {
		return _serviceName;
	}

	public void setServiceName(String serviceName) {
		this._serviceName = serviceName;
	}

	public String getTransName() {
		return _transName;
	}

	public void setTransName(String transName) {
		this._transName = transName;
	}

	public void addCheckToDoItem(CheckToDoItem vCheckToDoItem) {
		_checkToDoItemList.add(vCheckToDoItem);
	}

	public CheckToDoItem[] getCheckToDoItem() {
		return _checkToDoItemList.toArray(new CheckToDoItem[_checkToDoItemList.size()]);
	}
}
