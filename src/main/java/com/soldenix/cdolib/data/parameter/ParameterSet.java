package com.soldenix.cdolib.data.parameter;

/**
 * Class ParameterSet.
 */
public class ParameterSet extends com.soldenix.cdolib.data.parameter.ParameterSetType
implements java.io.Serializable
{


      //----------------/
     //- Constructors -/
    //----------------/

    public ParameterSet() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method isValid
     * 
     * @return boolean
     */
    public boolean isValid(
    )
    {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if
     * object is null or if any SAXException is thrown during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method unmarshal
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return Object
     */
    public static java.lang.Object unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (com.soldenix.cdolib.data.parameter.ParameterSet) org.exolab.castor.xml.Unmarshaller.unmarshal(com.soldenix.cdolib.data.parameter.ParameterSet.class, reader);
    } //-- java.lang.Object unmarshal(java.io.Reader) 

    /**
     * Method validate
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Field hmParameter
     */
    protected java.util.HashMap hmParameter = new java.util.HashMap();

    /**
     * Method fromXML
     * 
     * @throws Exception
     */
    public static com.soldenix.cdolib.data.parameter.ParameterSet fromXML(String strXML)
    		throws Exception
    {
    	java.io.StringReader reader = null;
    	try
    	{
    		reader = new java.io.StringReader(strXML);
    		// unmarshal throws on malformed XML or when validation fails. The reader is still
    		// closed by the finally block.
    		com.soldenix.cdolib.data.parameter.ParameterSet psParameter = (com.soldenix.cdolib.data.parameter.ParameterSet)unmarshal(reader);
    		
    		// The index stays within the count, so the lax bounds check in getParameterModule is
    		// never reached here.
    		for(int i = 0; i < psParameter.getParameterModuleCount(); i++)
    		{
    			com.soldenix.cdolib.data.parameter.ParameterModule moduleParameter = psParameter.getParameterModule(i);
    			for(int j = 0; j < moduleParameter.getParameterCount(); j++)
    			{
    				com.soldenix.cdolib.data.parameter.Parameter parameter = moduleParameter.getParameter(j);
    				// Keys join the two names with a dot. Example: module "db", parameter "url"
    				// gives key "db.url". If a later parameter produces the same key, its value
    				// replaces the earlier one.
    				psParameter.hmParameter.put(moduleParameter.getName() + "." + parameter.getName(), parameter.getValue());
    			}
    		}
    		
    		return psParameter;
    	}
    	finally
    	{
    		if(reader != null)
    		{
    			try
    			{
    				// A StringReader holds no outside resource, so a failure on close is ignored.
    				reader.close();
    			}
    			catch(Exception e)
    			{
    			}
    		}
    	}
    } //-- ParameterSet fromXML(String) 

    /**
     * Method toXML
     * 
     */
    public String toXML()
    {
    	java.io.StringWriter writer = null;
    	try
    	{
    		writer = new java.io.StringWriter();
    		// Any marshalling or validation failure makes toXML return null instead of throwing.
    		org.exolab.castor.xml.Marshaller.marshal(this, writer);
    		String strXML = writer.toString();
    		
    		return strXML;
    	}
    	catch(Exception e)
    	{
    		return null;
    	}
    	finally
    	{
    		try
    		{
    			// writer is always assigned before the try could fail, so this close does not meet
    			// a null.
    			writer.close();
    		}
    		catch(Exception e)
    		{
    		}
    	}
    } //-- String toXML() 

    /**
     * Method getParameter
     * 
     * @param strName 参数名字（格式为 模块名字 + "." + 参数名字)
     */
    public String getParameter(String strName)
    {      
      // A missing key and a null value both come back as "".
      Object objValue = hmParameter.get(strName);
      
      if(objValue == null)
        return "";
      else
        return (String)objValue;
    } // String getParameter(String) 

    /**
     * Method getParameter
     * 
     * @param strName 参数名字（格式为 模块名字 + "." + 参数名字)
     * @param strDefaultValue 默认值
     */
    public String getParameter(String strName, String strDefaultValue)
    {      
      String strValue = getParameter(strName);
      // An empty stored value is treated as missing too, so the default replaces both absent and
      // "" entries.
      if(strValue.length() == 0)
      {
        strValue = strDefaultValue;
      }
      
      return strValue;
    } // String getParameter(String, String) 
}
