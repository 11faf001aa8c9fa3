package com.soldenix.cdolib.servlet.xsd.transfilter;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * 交易过滤器
**/
public class TransFilter implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * 交易过滤项列表
     */
    private java.util.ArrayList _transFilterChoiceList;

    /**
     * 默认权限
     */
    private com.soldenix.cdolib.servlet.xsd.transfilter.types.DefaultPermissionType _defaultPermission;

    /**
     * 当前服务处理URL
     */
    private java.lang.String _localServiceURL;

    /**
     * 被拒绝时的动作
     */
    private com.soldenix.cdolib.servlet.xsd.transfilter.OnRefused _onRefused;


      //----------------/
     //- Constructors -/
    //----------------/

    public TransFilter() 
     {
        super();
        // The list is created here so every list method works on a fresh object, even one that was
        // never unmarshalled or given any choices.
        _transFilterChoiceList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vTransFilterChoice
    **/
    public void addTransFilterChoice(final TransFilterChoice vTransFilterChoice)
        throws java.lang.IndexOutOfBoundsException
    {
        _transFilterChoiceList.add(vTransFilterChoice);
    } //-- void addTransFilterChoice(TransFilterChoice) 

    /**
     * 
     * 
     * @param index
     * @param vTransFilterChoice
    **/
    public void addTransFilterChoice(final int index, final TransFilterChoice vTransFilterChoice)
        throws java.lang.IndexOutOfBoundsException
    {
        // ArrayList.add accepts index 0 through the current count. Index == count appends, any
        // other index outside that range throws IndexOutOfBoundsException, and later entries shift
        // up by one.
        _transFilterChoiceList.add(index, vTransFilterChoice);
    } //-- void addTransFilterChoice(int, TransFilterChoice) 

    /**
     * Method clearTransFilterChoice
     * 
     * 
    **/
    public void clearTransFilterChoice()
    {
        _transFilterChoiceList.clear();
    } //-- void clearTransFilterChoice() 

    /**
     * Method enumerateTransFilterChoice
     * 
     * 
     * @return Enumeration
    **/
    public java.util.Enumeration enumerateTransFilterChoice()
    {
        // This wraps the live list's iterator. Adding or removing choices while enumerating can
        // fail with ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_transFilterChoiceList.iterator());
    } //-- java.util.Enumeration enumerateTransFilterChoice() 

    /**
     * Returns the value of field 'defaultPermission'. The field
     * 'defaultPermission' has the following description: 默认权限
     * 
     * @return DefaultPermissionType
     * @return the value of field 'defaultPermission'.
    **/
    public com.soldenix.cdolib.servlet.xsd.transfilter.types.DefaultPermissionType getDefaultPermission()
    {
        return this._defaultPermission;
    } //-- com.soldenix.cdolib.servlet.xsd.transfilter.types.DefaultPermissionType getDefaultPermission() 

    /**
     * Returns the value of field 'localServiceURL'. The field
     * 'localServiceURL' has the following description: 当前服务处理URL
     * 
     * @return String
     * @return the value of field 'localServiceURL'.
    **/
    public java.lang.String getLocalServiceURL()
    {
        return this._localServiceURL;
    } //-- java.lang.String getLocalServiceURL() 

    /**
     * Returns the value of field 'onRefused'. The field
     * 'onRefused' has the following description: 被拒绝时的动作
     * 
     * @return OnRefused
     * @return the value of field 'onRefused'.
    **/
    public com.soldenix.cdolib.servlet.xsd.transfilter.OnRefused getOnRefused()
    {
        return this._onRefused;
    } //-- com.soldenix.cdolib.servlet.xsd.transfilter.OnRefused getOnRefused() 

    /**
     * Method getTransFilterChoice
     * 
     * 
     * @param index
     * @return TransFilterChoice
    **/
    public TransFilterChoice getTransFilterChoice(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index >= _transFilterChoiceList.size()) {
            // Valid indexes run from 0 to count - 1, so an empty filter rejects every index.
            throw new IndexOutOfBoundsException();
        }
        
        return (TransFilterChoice) _transFilterChoiceList.get(index);
    } //-- TransFilterChoice getTransFilterChoice(int) 

    /**
     * Method getTransFilterChoice
     * 
     * 
     * @return TransFilterChoice[]
    **/
    public TransFilterChoice[] getTransFilterChoice()
    {
        // Each call returns a fresh array, so reordering it leaves the filter unchanged. The
        // elements are the same objects, so editing one edits the filter. An empty list gives a
        // zero-length array, not null.
        int size = _transFilterChoiceList.size();
        TransFilterChoice[] mArray = new TransFilterChoice[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TransFilterChoice) _transFilterChoiceList.get(index);
        }
        return mArray;
    } //-- TransFilterChoice[] getTransFilterChoice() 

    /**
     * Method getTransFilterChoiceCount
     * 
     * 
     * @return int
    **/
    public int getTransFilterChoiceCount()
    {
        return _transFilterChoiceList.size();
    } //-- int getTransFilterChoiceCount() 

    /**
     * Method isValid
     * 
     * 
     * @return boolean
    **/
    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Only ValidationException becomes false. Any other exception thrown during validation
            // still reaches the caller.
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * 
     * @param out
    **/
    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * 
     * @param handler
    **/
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeTransFilterChoice
     * 
     * 
     * @param vTransFilterChoice
     * @return boolean
    **/
    public boolean removeTransFilterChoice(final TransFilterChoice vTransFilterChoice)
    {
        // TransFilterChoice does not override equals, so only this exact instance matches. Only
        // its first occurrence is removed, and the result is false when it is absent.
        boolean removed = _transFilterChoiceList.remove(vTransFilterChoice);
        return removed;
    } //-- boolean removeTransFilterChoice(TransFilterChoice) 

    /**
     * Sets the value of field 'defaultPermission'. The field
     * 'defaultPermission' has the following description: 默认权限
     * 
     * @param defaultPermission the value of field 'defaultPermission'.
    **/
    public void setDefaultPermission(final com.soldenix.cdolib.servlet.xsd.transfilter.types.DefaultPermissionType defaultPermission)
    {
        this._defaultPermission = defaultPermission;
    } //-- void setDefaultPermission(com.soldenix.cdolib.servlet.xsd.transfilter.types.DefaultPermissionType) 

    /**
     * Sets the value of field 'localServiceURL'. The field
     * 'localServiceURL' has the following description: 当前服务处理URL
     * 
     * @param localServiceURL the value of field 'localServiceURL'.
    **/
    public void setLocalServiceURL(final java.lang.String localServiceURL)
    {
        this._localServiceURL = localServiceURL;
    } //-- void setLocalServiceURL(java.lang.String) 

    /**
     * Sets the value of field 'onRefused'. The field 'onRefused'
     * has the following description: 被拒绝时的动作
     * 
     * @param onRefused the value of field 'onRefused'.
    **/
    public void setOnRefused(final com.soldenix.cdolib.servlet.xsd.transfilter.OnRefused onRefused)
    {
        this._onRefused = onRefused;
    } //-- void setOnRefused(com.soldenix.cdolib.servlet.xsd.transfilter.OnRefused) 

    /**
     * 
     * 
     * @param index
     * @param vTransFilterChoice
    **/
    public void setTransFilterChoice(final int index, final TransFilterChoice vTransFilterChoice)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index >= _transFilterChoiceList.size()) {
            // Unlike addTransFilterChoice(int, ...), index == count is rejected here, so this can
            // only replace an entry, never append.
            throw new IndexOutOfBoundsException();
        }
        _transFilterChoiceList.set(index, vTransFilterChoice);
    } //-- void setTransFilterChoice(int, TransFilterChoice) 

    /**
     * 
     * 
     * @param transFilterChoiceArray
    **/
    public void setTransFilterChoice(final TransFilterChoice[] transFilterChoiceArray)
    {
        //-- copy array
        _transFilterChoiceList.clear();
        // Old entries were cleared first, then the array is copied in order, null elements
        // included. Later changes to the array do not reach the list.
        for (int i = 0; i < transFilterChoiceArray.length; i++) {
            _transFilterChoiceList.add(transFilterChoiceArray[i]);
        }
    } //-- void setTransFilterChoice(TransFilterChoice[]) 

    /**
     * Method unmarshal
     * 
     * 
     * @param reader
     * @return TransFilter
    **/
    public static com.soldenix.cdolib.servlet.xsd.transfilter.TransFilter unmarshal(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast matches because Castor is asked for exactly this class.
        return (com.soldenix.cdolib.servlet.xsd.transfilter.TransFilter) org.exolab.castor.xml.Unmarshaller.unmarshal(com.soldenix.cdolib.servlet.xsd.transfilter.TransFilter.class, reader);
    } //-- TransFilter unmarshal(java.io.Reader) 

    /**
     * Method validate
     * 
     * 
    **/
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Failure is reported only by throwing ValidationException, and isValid turns that into
        // false.
        validator.validate(this);
    } //-- void validate() 

	/**将该XML内容转换为TransFilter对象
	 * 
	 */
	public static TransFilter fromXML(String strXML) throws Exception
	{
		StringReader reader = null;
		try
		{
			reader = new StringReader(strXML);
			// Bad XML escapes to the caller as MarshalException or ValidationException, unlike
			// toXML, which hides its failures.
			return unmarshal(reader);
		}
		finally
		{
			if (reader != null)
			{
				// Errors from closing are ignored, so the caller sees only the parse result or the
				// unmarshal exception.
				try{reader.close();}catch(Exception ex){}
			}
		}
	}
	/**该对象转换为XML
	 * 
	 */
	public String toXML()
	{
		StringWriter writer = null;
		try
		{
			writer = new StringWriter();
			// Any marshalling failure, validation included, is caught below and turns into a null
			// return. Callers must test for null rather than catch.
			org.exolab.castor.xml.Marshaller.marshal(this, writer);
			String strXML = writer.toString();
			return strXML;
		}
		catch(Exception ex)
		{
			return null;
		}
		finally
		{
			try
			{
				// Closing a StringWriter has no effect, and the text was already copied into
				// strXML.
				writer.close();
			}
			catch(Exception ex)
			{
			}
		}
	}
}
