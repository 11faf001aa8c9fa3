/*
 * Bean for the Return element of a transaction: code, text, info and the items mapping request
 * fields to response fields. DataEngine.getReturn reads it and applies the items in the order they
 * were added.
 */
package com.soldenix.cdolib.database.dataservice;

import java.util.ArrayList;

/**
 * 事务的返回:code为数字或{fieldId},text与info中的{fieldId}取请求中的值;各ReturnItem把请求的
 * valueId字段放入应答的fieldId字段
 */
public class Return implements java.io.Serializable {
	/**
	 * Trimmed before use: either a number such as 0 or a braced field id holding an integer.
	 */
	private String _code;
	private String _text;
	private String _info;
	private ArrayList<ReturnItem> _returnItemList = new ArrayList<ReturnItem>();

	public String getCode() {
		return _code;
	}

	public void setCode(String code) {
		this._code = code;
	}

	public String getText() {
		return _text;
	}

	public void setText(String text) {
		this._text = text;
	}

	public String getInfo() {
		return _info;
	}

	public void setInfo(String info) {
		this._info = info;
	}

	public void addReturnItem(ReturnItem vReturnItem) {
		_returnItemList.add(vReturnItem);
	}

	public ReturnItem[] getReturnItem() {
		return _returnItemList.toArray(new ReturnItem[_returnItemList.size()]);
	}
}
