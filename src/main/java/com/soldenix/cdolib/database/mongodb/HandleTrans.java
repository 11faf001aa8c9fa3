package com.soldenix.cdolib.database.mongodb;

import java.util.ArrayList;

/**
 * Runs ServiceName.TransName on the bus with a request of its Field and Value items; the response
 * and a CDO of nCode, strText and strInfo go to the fields ResponseId and ReturnId.
 */
@SuppressWarnings("serial")
public class HandleTrans implements java.io.Serializable {
	private String _serviceName;
	private String _transName;
	private String _responseId;
	/**
	 * ReturnId receives the CDO of nCode, strText and strInfo, separate from the response in
	 * ResponseId.
	 */
	private String _returnId;
	/**
	 * Request items in document order. Each item holds a Field or a Value, per the choice
	 * compositor of HandleTransItemDescriptor.
	 */
	private ArrayList<HandleTransItem> _handleTransItemList = new ArrayList<HandleTransItem>();

	public String getServiceName() {
		return this._serviceName;
	}

	public void setServiceName(String serviceName) {
		this._serviceName = serviceName;
	}

	public String getTransName() {
		return this._transName;
	}

	public void setTransName(String transName) {
		this._transName = transName;
	}

	public String getResponseId() {
		return this._responseId;
	}

	public void setResponseId(String responseId) {
		this._responseId = responseId;
	}

	public String getReturnId() {
		return this._returnId;
	}

	public void setReturnId(String returnId) {
		this._returnId = returnId;
	}

	public void addHandleTransItem(HandleTransItem vHandleTransItem) {
		_handleTransItemList.add(vHandleTransItem);
	}

	public HandleTransItem getHandleTransItem(int index) {
		return _handleTransItemList.get(index);
	}

	/**
	 * Returns a new array. It is zero-length when the request has no items.
	 */
	public HandleTransItem[] getHandleTransItem() {
		return _handleTransItemList.toArray(new HandleTransItem[_handleTransItemList.size()]);
	}

	public int getHandleTransItemCount() {
		return _handleTransItemList.size();
	}
}
