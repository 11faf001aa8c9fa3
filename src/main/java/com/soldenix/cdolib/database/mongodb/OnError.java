package com.soldenix.cdolib.database.mongodb;

/**
 * The Return of a transaction that failed with MongoDB error Code.
 */
@SuppressWarnings("serial")
public class OnError implements java.io.Serializable {
	/**
	 * Primitive int, so an OnError without a Code attribute matches error code 0.
	 */
	private int _code;
	private Return _return;

	public int getCode() {
		return this._code;
	}

	public void setCode(int code) {
		this._code = code;
	}

	public Return getReturn() {
		return this._return;
	}

	public void setReturn(Return _return) {
		this._return = _return;
	}
}
