package com.soldenix.cdolib.data.filter;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import org.exolab.castor.xml.Marshaller;

public class Filter extends com.soldenix.cdolib.data.filter.FilterType
implements java.io.Serializable 
{


      //----------------/
     //- Constructors -/
    //----------------/

    public Filter() 
    {
        super();
    } //-- com.soldenix.cdolib.data.filter.Filter()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            this.validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException when
     * objects within the object graph being marshaled cannot be
     * marshaled.
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema.
     */
    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.MarshalException when
     * objects within the object graph being marshaled cannot be
     * marshaled.
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema.
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema.
     * @return the unmarshaled com.soldenix.cdolib.data.filter.Filter
     */
    public static java.lang.Object unmarshal(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (com.soldenix.cdolib.data.filter.Filter) org.exolab.castor.xml.Unmarshaller.unmarshal(com.soldenix.cdolib.data.filter.Filter.class, reader);
    } //-- java.lang.Object unmarshal(java.io.Reader) 

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema.
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 
    public static Filter fromXML(String strXML) throws Exception
    {
		Reader reader=null;
		try
		{
			reader=new StringReader(strXML);
			return (Filter)Filter.unmarshal(reader);
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch(Exception e){}
		}
    }
    /**
     * 返回XML格式输出
     */
    public String toXML()
    {
    	StringWriter writer=null;
    	
    	try
    	{
    		writer=new StringWriter();
    		Marshaller.marshal(this,writer);
    		String strXML=writer.toString();
    		return strXML;
    	}
    	catch(Exception e)
    	{
    		return null;
    	}
    	finally
    	{
    		try{writer.close();}catch(Exception e){};
    	}
    }

	private void outputFilterItem(FilterItem filterItem,
			StringBuilder strbOutput)
	{
		switch(filterItem.getFieldType().getType())
		{
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			strbOutput.append(filterItem.getFieldId());
			strbOutput.append(filterItem.getOperator().toString());
			strbOutput.append(numericLiteral(filterItem.getFieldValue()));
			break;
		case 7:
		case 8:
		case 9:
		case 10:
			//值用单引号括起
			strbOutput.append(filterItem.getFieldId());
			strbOutput.append(filterItem.getOperator().toString());
			strbOutput.append("'");
			strbOutput.append(quoteLiteral(filterItem.getFieldValue()));
			strbOutput.append("'");
			break;
		}
	}

	private static String quoteLiteral(Object value)
	{
		return String.valueOf(value).replace("'", "''");
	}

	// A number (1.5, -2, 1e-5), NULL or a boolean; anything else could carry more SQL
	private static String numericLiteral(Object value)
	{
		String strValue=String.valueOf(value);
		if(!strValue.matches("[-+]?[\\w.]+([-+]\\d+)?"))
		{
			throw new IllegalArgumentException("Invalid value: "+strValue);
		}
		return strValue;
	}
	/**
	 * 转换成SQL的WHERE语句
	 */
	@Override
    public String toString()
    {
		StringBuilder strbOutput=new StringBuilder();
		FilterItem filterItem=this.getFilterItem();
		AND And=this.getAND();
		OR Or=this.getOR();
		if(filterItem==null)
		{
			if(And!=null)
			{
				int nCount=And.getANDItemCount();
				int i;
				for(i=0;i<nCount;i++)
				{
					if(i>0)
					{
						strbOutput.append(" AND ");
					}
					ANDItem andItem=And.getANDItem(i);
					Filter filter=andItem.getFilter();
					filterItem=andItem.getFilterItem();
					if(filterItem!=null)
					{
						this.outputFilterItem(filterItem, strbOutput);
					}
					else
					{
						strbOutput.append("(");
						strbOutput.append(filter.toString());
						strbOutput.append(")");
					}
				}
			}
			else
			{
				int nCount=Or.getORItemCount();
				int i;
				for(i=0;i<nCount;i++)
				{
					if(i>0)
					{
						strbOutput.append(" OR ");
					}
					ORItem OrItem=Or.getORItem(i);
					Filter filter=OrItem.getFilter();
					filterItem=OrItem.getFilterItem();
					if(filterItem!=null)
					{
						this.outputFilterItem(filterItem, strbOutput);
					}
					else
					{
						strbOutput.append("(");
						strbOutput.append(filter.toString());
						strbOutput.append(")");
					}
				}
			}
		}
		else
		{
			this.outputFilterItem(filterItem, strbOutput);
		}
		return strbOutput.toString();
    }
}
