package com.soldenix.cdolib.translogengine.schema;

/**
 * Class Trans.
 */
@SuppressWarnings("serial")
public class Trans implements java.io.Serializable
{
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * 服务名
	 */
	private java.lang.String _serviceName;

	/**
	 * 交易名
	 */
	private java.lang.String _transName;

	/**
	 * 交易的缺省日志类型
	 */
	private int _transType;

	/**
	 * keeps track of state for field: _transType
	 */
	private boolean _has_transType;

	/**
	 * 日志条目
	 */
	private java.util.ArrayList _logContentList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public Trans()
	{
		super();
		// The list starts empty and never null, so count and get calls work before any content is
		// added.
		this._logContentList = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addLogContent
	 * 
	 * @param vLogContent
	 */
	public void addLogContent(java.lang.String vLogContent)
	        throws java.lang.IndexOutOfBoundsException
	{
		this._logContentList.add(vLogContent);
	} // -- void addLogContent(java.lang.String)

	/**
	 * Method addLogContent
	 * 
	 * @param index
	 * @param vLogContent
	 */
	public void addLogContent(int index, java.lang.String vLogContent)
	        throws java.lang.IndexOutOfBoundsException
	{
		// Inserting shifts later items right; an index outside 0..size throws
		// IndexOutOfBoundsException.
		this._logContentList.add(index, vLogContent);
	} // -- void addLogContent(int, java.lang.String)

	public void clearLogContent()
	{
		this._logContentList.clear();
	} // -- void clearLogContent()

	/**
	 * Clears only the presence flag; getTransType still returns the last value set.
	 */
	public void deleteTransType()
	{
		this._has_transType = false;
	} // -- void deleteTransType()

	/**
	 * Method enumerateLogContent
	 */
	public java.util.Enumeration enumerateLogContent()
	{
		// The enumeration wraps a live iterator, so changing the list while enumerating can make
		// it fail.
		return new org.exolab.castor.util.IteratorEnumeration(this._logContentList.iterator());
	} // -- java.util.Enumeration enumerateLogContent()

	/**
	 * Method getLogContent
	 * 
	 * @param index
	 */
	public java.lang.String getLogContent(int index)
	        throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if (index < 0 || index >= this._logContentList.size())
		{
			// Checked here so a bad index always throws IndexOutOfBoundsException.
			throw new IndexOutOfBoundsException();
		}

		return (java.lang.String) _logContentList.get(index);
	} // -- java.lang.String getLogContent(int)

	/**
	 * Method getLogContent
	 */
	public java.lang.String[] getLogContent()
	{
		// Copies into a new array, so changing the array leaves the list as it was.
		int size = this._logContentList.size();
		java.lang.String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++)
		{
			mArray[index] = (java.lang.String) this._logContentList.get(index);
		}
		return mArray;
	} // -- java.lang.String[] getLogContent()

	/**
	 * Method getLogContentCount
	 */
	public int getLogContentCount()
	{
		return this._logContentList.size();
	} // -- int getLogContentCount()

	/**
	 * Returns the value of field 'serviceName'. The field 'serviceName'
	 * has the following description: 服务名
	 * 
	 * @return the value of field 'ServiceName'.
	 */
	public java.lang.String getServiceName()
	{
		return this._serviceName;
	} // -- java.lang.String getServiceName()

	/**
	 * Returns the value of field 'transName'. The field 'transName'
	 * has the following description: 交易名
	 * 
	 * @return the value of field 'TransName'.
	 */
	public java.lang.String getTransName()
	{
		return this._transName;
	} // -- java.lang.String getTransName()

	/**
	 * Returns the value of field 'transType'. The field 'transType'
	 * has the following description: 交易的缺省日志类型
	 * 
	 * @return the value of field 'TransType'.
	 */
	public int getTransType()
	{
		// Returns 0 when no type was ever set; use hasTransType to tell that apart from a stored
		// 0.
		return this._transType;
	} // -- int getTransType()

	/**
	 * Method hasTransType
	 */
	public boolean hasTransType()
	{
		return this._has_transType;
	} // -- boolean hasTransType()

	/**
	 * Method isValid
	 * 
	 * @return true if this object passes validation.
	 */
	public boolean isValid()
	{
		// Turns a ValidationException into false instead of passing it up.
		try
		{
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex)
		{
			return false;
		}
		return true;
	} // -- boolean isValid()

	/**
	 * Method marshal
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out)
	        throws org.exolab.castor.xml.MarshalException,
	        org.exolab.castor.xml.ValidationException
	{

		org.exolab.castor.xml.Marshaller.marshal(this, out);
	} // -- void marshal(java.io.Writer)

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
	        throws java.io.IOException,
	        org.exolab.castor.xml.MarshalException,
	        org.exolab.castor.xml.ValidationException
	{

		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} // -- void marshal(org.xml.sax.ContentHandler)

	/**
	 * Method removeLogContent
	 * 
	 * @param vLogContent
	 */
	public boolean removeLogContent(java.lang.String vLogContent)
	{
		// Removes only the first entry equal to the argument.
		boolean removed = _logContentList.remove(vLogContent);
		return removed;
	} // -- boolean removeLogContent(java.lang.String)

	/**
	 * Method setLogContent
	 * 
	 * @param index
	 * @param vLogContent
	 */
	public void setLogContent(int index, java.lang.String vLogContent)
	        throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if (index < 0 || index >= this._logContentList.size())
		{
			throw new IndexOutOfBoundsException();
		}
		this._logContentList.set(index, vLogContent);
	} // -- void setLogContent(int, java.lang.String)

	/**
	 * Method setLogContent
	 * 
	 * @param logContentArray
	 */
	public void setLogContent(java.lang.String[] logContentArray)
	{
		// -- copy array
		_logContentList.clear();

		// Replaces the whole list; a null array throws NullPointerException after the list has
		// already been cleared.
		for (int i = 0; i < logContentArray.length; i++)
		{
			this._logContentList.add(logContentArray[i]);
		}
	}

	/**
	 * Sets the value of field 'serviceName'. The field 'serviceName'
	 * has the following description: 服务名
	 * 
	 * @param serviceName the value of field 'serviceName'.
	 */
	public void setServiceName(java.lang.String serviceName)
	{
		this._serviceName = serviceName;
	} // -- void setServiceName(java.lang.String)

	/**
	 * Sets the value of field 'transName'. The field 'transName' has
	 * the following description: 交易名
	 * 
	 * @param transName the value of field 'transName'.
	 */
	public void setTransName(java.lang.String transName)
	{
		this._transName = transName;
	} // -- void setTransName(java.lang.String)

	/**
	 * Sets the value of field 'transType'. The field 'transType' has
	 * the following description: 交易的缺省日志类型
	 * 
	 * @param transType the value of field 'transType'.
	 */
	public void setTransType(int transType)
	{
		this._transType = transType;
		// Marks the type as present so hasTransType reports true even when the value is 0.
		this._has_transType = true;
	} // -- void setTransType(int)

	/**
	 * Method unmarshal
	 * 
	 * @param reader
	 */
	public static com.soldenix.cdolib.translogengine.schema.Trans unmarshal(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{

		// Builds a Trans from XML through Castor's Unmarshaller.
		return (com.soldenix.cdolib.translogengine.schema.Trans) org.exolab.castor.xml.Unmarshaller.unmarshal(com.soldenix.cdolib.translogengine.schema.Trans.class, reader);
	}

	/**
	 * Method validate
	 */
	public void validate()
	        throws org.exolab.castor.xml.ValidationException
	{
		// Runs Castor validation on the whole object and throws ValidationException when it fails.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} // -- void validate()

}
