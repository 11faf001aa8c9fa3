/*
 * Adds indexed element access and a length to ValueField, returning each element both as a raw
 * Object and as an ObjectExt.
 */
package com.soldenix.cdolib.data.cdo;

import com.soldenix.cdolib.base.ObjectExt;

public interface ArrayField extends ValueField {

	public abstract Object getObjectValueAt(int nIndex);

	public abstract ObjectExt getObjectAt(int nIndex);

	public abstract int getLength();

}
