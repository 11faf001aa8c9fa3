package com.soldenix.cdolib.translogengine.schema;

/**
 * Class TransItem.
 */
@SuppressWarnings("serial")
public class TransItem implements java.io.Serializable
{

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * 一个日志条目
	 */
	private java.lang.String _logContent;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public TransItem()
	{
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Returns the value of field 'logContent'. The field 'logContent'
	 * has the following description: 一个日志条目
	 * 
	 * @return the value of field 'LogContent'.
	 */
	public java.lang.String getLogContent()
	{
		// Returns null until setLogContent is called.
		return this._logContent;
	} // -- java.lang.String getLogContent()

	/**
	 * Sets the value of field 'logContent'. The field 'logContent'
	 * has the following description: 一个日志条目
	 * 
	 * @param logContent the value of field 'logContent'.
	 */
	public void setLogContent(java.lang.String logContent)
	{
		this._logContent = logContent;
	} // -- void setLogContent(java.lang.String)

}
