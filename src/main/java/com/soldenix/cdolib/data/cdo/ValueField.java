/*
 * A field holding a value, which it can write as XML into a caller's StringBuilder, plainly or
 * with an indent, and return as Object or ObjectExt.
 */
package com.soldenix.cdolib.data.cdo;

import com.soldenix.cdolib.base.ObjectExt;

public interface ValueField extends Field {
	public void toXML(StringBuilder strBulder);

	public void toXMLWithIndent(int nIndent, StringBuilder sbXML);

	Object getObjectValue();
	
	ObjectExt getObject();	
}
