package com.soldenix.cdolib.base;

import com.soldenix.cdolib.data.cdo.CDO;

/**
 * What a trans handled later gives back: its Return and its response.
 */
public class FutureTransResult {
	/**
	 * Both are set once here; the response holds whatever the handler filled in, also when the
	 * Return is a failure.
	 */
	private Return ret;
	private CDO cdoResponse;

	public FutureTransResult(Return ret, CDO cdoResponse) {
		this.ret = ret;
		this.cdoResponse = cdoResponse;
	}

	public Return getReturn() {
		return ret;
	}

	public CDO getResponse() {
		return cdoResponse;
	}
}
