package com.soldenix.cdolib.ext;

/**
 * Holds a task state and its data.
 *
 */
public class Task {
	
	/*************************************************************************
	 *  Public Method
	 */
	public int getState() {
		return m_nState;
	}
	
	public void setState(int nState) {
		m_nState = nState;
	}
	
	public Object getData() {
		return objData;
	}
	
	public void setData(Object objData) {
		this.objData = objData;
	}
	
	/*************************************************************************
	 *  Data Member
	 */
	protected int m_nState = 0;
	/**
	 * A new task starts in state 0 with no data.
	 */
	protected Object objData = null;
}
