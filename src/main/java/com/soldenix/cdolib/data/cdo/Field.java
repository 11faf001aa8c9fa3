/*
 * The common contract of a named, typed field: a name, an integer type code, JSON text forms and
 * the field's value as a plain Object.
 */
package com.soldenix.cdolib.data.cdo;

import com.soldenix.cdolib.base.DataType;

public interface Field extends DataType {
	public void setType(int nType);

	public int getType();

	public void setName(String strName);

	public String getName();

	String toJSON();
	
	String toJSONString();
	
	Object getObjectValue();
}
