package com.soldenix.cdolib.database.mongodb;

import java.util.ArrayList;

/**
 * Ends a transaction: each ReturnItem copies a request field to the response, and Code ("0" or
 * "#field#"), Text and Info ({field} replaced; "" when absent) make its Return.
 */
@SuppressWarnings("serial")
public class Return implements java.io.Serializable {
	/**
	 * Code has no default and stays null when absent. Text and Info start as "" so they are never
	 * null unless set to null.
	 */
	private String _code;
	private String _text = "";
	private String _info = "";
	private ArrayList<ReturnItem> _returnItemList = new ArrayList<ReturnItem>();

	public String getCode() {
		return this._code;
	}

	public void setCode(String code) {
		this._code = code;
	}

	public String getText() {
		return this._text;
	}

	public void setText(String text) {
		this._text = text;
	}

	public String getInfo() {
		return this._info;
	}

	public void setInfo(String info) {
		this._info = info;
	}

	public void addReturnItem(ReturnItem vReturnItem) {
		_returnItemList.add(vReturnItem);
	}

	public ReturnItem getReturnItem(int index) {
		return _returnItemList.get(index);
	}

	public ReturnItem[] getReturnItem() {
		return _returnItemList.toArray(new ReturnItem[_returnItemList.size()]);
	}

	public int getReturnItemCount() {
		return _returnItemList.size();
	}
}
