package com.soldenix.cdolib.database.mongodb;

import java.util.ArrayList;

/**
 * The answer of a failed transaction: the Return of the OnError whose Code is the MongoDB error
 * code, else its own Return.
 */
@SuppressWarnings("serial")
public class OnException implements java.io.Serializable {
	private Return _return;
	/**
	 * Searched for a matching Code first; _return is the fallback when none matches.
	 */
	private ArrayList<OnError> _onErrorList = new ArrayList<OnError>();

	public Return getReturn() {
		return this._return;
	}

	public void setReturn(Return _return) {
		this._return = _return;
	}

	public void addOnError(OnError vOnError) {
		_onErrorList.add(vOnError);
	}

	public OnError getOnError(int index) {
		return _onErrorList.get(index);
	}

	/**
	 * Returns a new array, zero-length when no OnError is defined.
	 */
	public OnError[] getOnError() {
		return _onErrorList.toArray(new OnError[_onErrorList.size()]);
	}

	public int getOnErrorCount() {
		return _onErrorList.size();
	}
}
