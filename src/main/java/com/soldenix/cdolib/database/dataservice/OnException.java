/*
 * Bean for a transaction's OnException element; DataEngine builds its Return when a statement
 * fails.
 */
package com.soldenix.cdolib.database.dataservice;

/**
 * 语句出错时的返回,事务回滚
 */
public class OnException implements java.io.Serializable {
	private Return _return;

	public Return getReturn() {
		return _return;
	}

	public void setReturn(Return vReturn) {
		this._return = vReturn;
	}
}
