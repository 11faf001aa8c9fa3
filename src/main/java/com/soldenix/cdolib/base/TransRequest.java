package com.soldenix.cdolib.base;

import java.util.concurrent.Callable;

import com.soldenix.cdolib.business.IServiceClient;
import com.soldenix.cdolib.data.cdo.CDO;

/**
 * A trans to be handled later by a client, on an executor's thread.
 */
public class TransRequest implements Callable<FutureTransResult> {
	private IServiceClient serviceClient;
	private CDO cdoRequest;

	public TransRequest(IServiceClient serviceClient, CDO cdoRequest) {
		this.serviceClient = serviceClient;
		this.cdoRequest = cdoRequest;
	}

	public FutureTransResult call() {
		// Each call gets a new empty response, so the client fills it and both come back together
		// through the Future.
		CDO cdoResponse = new CDO();
		Return ret = serviceClient.handleTrans(cdoRequest, cdoResponse);
		return new FutureTransResult(ret, cdoResponse);
	}
}
