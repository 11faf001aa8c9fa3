/*
 * An MT whose constructor only sets the type code to TYPE_SM.
 */
package com.soldenix.cdolib.comm;

public class SM extends MT {
	public SM() {
		super();
		nType = TYPE_SM;
	}
}
