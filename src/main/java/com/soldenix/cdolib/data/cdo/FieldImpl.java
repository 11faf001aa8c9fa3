/*
 * Holds the name and type code every field shares; its JSON and value methods return null, so only
 * subclasses that override them give real output.
 */
package com.soldenix.cdolib.data.cdo;

public class FieldImpl implements Field {
	
	/**
	 * 0 until setType is called; the name starts empty or as the constructor argument.
	 */
	private int nType = 0;
	private String strName;

	@Override
	public void setType(int nType) {
		this.nType = nType;
	}

	@Override
	public int getType() {
		return nType;
	}

	@Override
	public void setName(String strName) {
		this.strName = strName;
	}

	@Override
	public String getName() {
		return strName;
	}

	public FieldImpl() {
		strName = "";
	}

	public FieldImpl(String strFieldName) {
		strName = strFieldName;
	}

	/**
	 * Both JSON forms and getObjectValue return null here.
	 */
	@Override
	public String toJSON(){
		return null;
	}
	
	@Override	
	public String toJSONString(){
		return null;
	}

	@Override
	public Object getObjectValue() {
		return null;
	}
}
