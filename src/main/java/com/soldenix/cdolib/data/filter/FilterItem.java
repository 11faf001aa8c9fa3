/*
 * Represents one filter condition that is read from and written to XML through Castor and can test
 * a CDO record. The operator, field type, field id and comparison value come from inherited
 * getters. check reads the field from the CDO with the getter that matches the field type, parses
 * the stored string value into the same type, and compares the two under the operator.
 * FilterType.check calls check on a lone item or on each item in its AND and OR lists, so a
 * RuntimeException thrown here escapes the whole filter evaluation.
 */
package com.soldenix.cdolib.data.filter;

import com.soldenix.cdolib.data.cdo.CDO;

/**
 * Class FilterItem.
 */
public class FilterItem extends com.soldenix.cdolib.data.filter.FilterItemType
        implements java.io.Serializable
{


      //----------------/
     //- Constructors -/
    //----------------/

    public FilterItem() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method isValid
     *
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // Only ValidationException is turned into false; unchecked exceptions raised during
            // validation still propagate to the caller.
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
     *
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        
        // Delegates to Castor's static Marshaller, which writes this object as XML to the writer;
        // both checked exceptions pass through unchanged.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     *
     *
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        
        // Same as the writer overload, but emits SAX events to the handler instead of text.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method unmarshal
     *
     *
     * @param reader
     *
     * @return the unmarshaled com.soldenix.cdolib.data.filter.FilterItem
     */
    public static java.lang.Object unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast makes a root of any other class fail with ClassCastException, yet the declared
        // return type is Object, so callers still have to cast.
        return (com.soldenix.cdolib.data.filter.FilterItem) org.exolab.castor.xml.Unmarshaller.unmarshal(com.soldenix.cdolib.data.filter.FilterItem.class, reader);
    } //-- java.lang.Object unmarshal(java.io.Reader) 

    /**
     * Method validate
     *
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator is built on every call; it signals a schema violation by throwing
        // ValidationException, which isValid relies on.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 
    
    public boolean check(CDO cdo)
    {
    	// Every listed operator branch either assigns bResult or throws, so this false is never
    	// returned as is.
    	boolean bResult = false;
    	// Codes 0 to 5 are comparisons, 6 and 7 test whether the field is present, 8 and 9 are
    	// regular expressions, and any other code passes.
    	switch (this.getOperator().getType())
    	{
    		case 0: // equal
    			switch (this.getFieldType().getType())
    			{
    				// Boolean.parseBoolean yields true only for "true" in any case, so a value of
    				// "TRUE" tests against true while "yes" or "1" tests against false.
    				case 0:
    					bResult = cdo.getBooleanValue(this.getFieldId()) == Boolean.parseBoolean(this.getFieldValue());
    					break;
    				case 1:
        				bResult = cdo.getByteValue(this.getFieldId()) == Byte.parseByte(this.getFieldValue());
        				break;
    				case 2:
        				bResult = cdo.getShortValue(this.getFieldId()) == Short.parseShort(this.getFieldValue());
        				break;
    				case 3:
        				// The numeric parse methods throw NumberFormatException for text that is
        				// not a number of that type, for example "12a" or "3000000000" for an int,
        				// and check does not catch it.
        				bResult = cdo.getIntegerValue(this.getFieldId()) == Integer.parseInt(this.getFieldValue());
        				break;
    				case 4:
        				bResult = cdo.getLongValue(this.getFieldId()) == Long.parseLong(this.getFieldValue());
        				break;
    				case 5:
        				bResult = cdo.getFloatValue(this.getFieldId()) == Float.parseFloat(this.getFieldValue());
        				break;
    				case 6:
        				// Floating comparisons use ==, so a NaN on either side never counts as
        				// equal; the float case parses the value as a float, so "0.1" is compared
        				// with the nearest float, not the nearest double.
        				bResult = cdo.getDoubleValue(this.getFieldId()) == Double.parseDouble(this.getFieldValue());
        				break;
    				case 7:
        				// compareTo returns 0 exactly when both strings hold the same characters,
        				// with case significant.
        				bResult = cdo.getStringValue(this.getFieldId()).compareTo(this.getFieldValue()) == 0;
        				break;
    				case 8:
        				// Date, time and date-time fields are compared with the filter string as
        				// given, not parsed, so the outcome depends on the compareTo of the type
        				// the CDO getter returns.
        				bResult = cdo.getDateValue(this.getFieldId()).compareTo(this.getFieldValue()) == 0;
        				break;
    				case 9:
        				bResult = cdo.getTimeValue(this.getFieldId()).compareTo(this.getFieldValue()) == 0;
        				break;
    				case 10:
        				bResult = cdo.getDateTimeValue(this.getFieldId()).compareTo(this.getFieldValue()) == 0;
        				break;
    				// Field type codes outside 0 to 10 raise an exception instead of counting as
    				// no match.
    				default:
    					throw new RuntimeException("Field value " + this.getFieldValue()
    							+ " not match operator " + this.getOperator().toString());
    			}
    			break;
    		case 1: // not equal
    			switch (this.getFieldType().getType())
    			{
    				case 0:
    					// Exclusive or of two booleans is true exactly when they differ; for
    					// example, a stored true with value "false" gives true.
    					bResult = cdo.getBooleanValue(this.getFieldId()) ^ Boolean.parseBoolean(this.getFieldValue());
    					break;
    				case 1:
        				bResult = cdo.getByteValue(this.getFieldId()) != Byte.parseByte(this.getFieldValue());
        				break;
    				case 2:
        				bResult = cdo.getShortValue(this.getFieldId()) != Short.parseShort(this.getFieldValue());
        				break;
    				case 3:
        				bResult = cdo.getIntegerValue(this.getFieldId()) != Integer.parseInt(this.getFieldValue());
        				break;
    				case 4:
        				bResult = cdo.getLongValue(this.getFieldId()) != Long.parseLong(this.getFieldValue());
        				break;
    				case 5:
        				bResult = cdo.getFloatValue(this.getFieldId()) != Float.parseFloat(this.getFieldValue());
        				break;
    				case 6:
        				bResult = cdo.getDoubleValue(this.getFieldId()) != Double.parseDouble(this.getFieldValue());
        				break;
    				case 7:
        				bResult = cdo.getStringValue(this.getFieldId()).compareTo(this.getFieldValue()) != 0;
        				break;
    				case 8:
        				bResult = cdo.getDateValue(this.getFieldId()).compareTo(this.getFieldValue()) != 0;
        				break;
    				case 9:
        				bResult = cdo.getTimeValue(this.getFieldId()).compareTo(this.getFieldValue()) != 0;
        				break;
    				case 10:
        				bResult = cdo.getDateTimeValue(this.getFieldId()).compareTo(this.getFieldValue()) != 0;
        				break;
    				default:
    					throw new RuntimeException("Field value " + this.getFieldValue()
    							+ " not match operator " + this.getOperator().toString());
    			}
    	    	break;
    		// The ordering operators have no case 0, so a boolean field with greater-than or any
    		// other ordering operator falls to the default and throws.
    		case 2: // greater than
    			switch (this.getFieldType().getType())
    			{
    				case 1:
        				// For example, a stored byte 5 with value "3" gives 5 > 3, which is true;
        				// a value such as "200" lies outside the byte range of -128 to 127 and
        				// makes parseByte throw.
        				bResult = cdo.getByteValue(this.getFieldId()) > Byte.parseByte(this.getFieldValue());
        				break;
    				case 2:
        				bResult = cdo.getShortValue(this.getFieldId()) > Short.parseShort(this.getFieldValue());
        				break;
    				case 3:
        				bResult = cdo.getIntegerValue(this.getFieldId()) > Integer.parseInt(this.getFieldValue());
        				break;
    				case 4:
        				bResult = cdo.getLongValue(this.getFieldId()) > Long.parseLong(this.getFieldValue());
        				break;
    				case 5:
        				bResult = cdo.getFloatValue(this.getFieldId()) > Float.parseFloat(this.getFieldValue());
        				break;
    				case 6:
        				bResult = cdo.getDoubleValue(this.getFieldId()) > Double.parseDouble(this.getFieldValue());
        				break;
    				case 7:
        				// Strings order by UTF-16 code units, so "apple" is greater than "Apple"
        				// because 'a' (97) comes after 'A' (65), and "10" is less than "9".
        				bResult = cdo.getStringValue(this.getFieldId()).compareTo(this.getFieldValue()) > 0;
        				break;
    				case 8:
        				bResult = cdo.getDateValue(this.getFieldId()).compareTo(this.getFieldValue()) > 0;
        				break;
    				case 9:
        				bResult = cdo.getTimeValue(this.getFieldId()).compareTo(this.getFieldValue()) > 0;
        				break;
    				case 10:
        				bResult = cdo.getDateTimeValue(this.getFieldId()).compareTo(this.getFieldValue()) > 0;
        				break;
    				default:
    					throw new RuntimeException("Field value " + this.getFieldValue()
    							+ " not match operator " + this.getOperator().toString());
    			}
    			break;
    		case 3: // greater than or equal
    			switch (this.getFieldType().getType())
    			{
    				case 1:
        				bResult = cdo.getByteValue(this.getFieldId()) >= Byte.parseByte(this.getFieldValue());
        				break;
    				case 2:
        				bResult = cdo.getShortValue(this.getFieldId()) >= Short.parseShort(this.getFieldValue());
        				break;
    				case 3:
        				bResult = cdo.getIntegerValue(this.getFieldId()) >= Integer.parseInt(this.getFieldValue());
        				break;
    				case 4:
        				bResult = cdo.getLongValue(this.getFieldId()) >= Long.parseLong(this.getFieldValue());
        				break;
    				case 5:
        				bResult = cdo.getFloatValue(this.getFieldId()) >= Float.parseFloat(this.getFieldValue());
        				break;
    				case 6:
        				bResult = cdo.getDoubleValue(this.getFieldId()) >= Double.parseDouble(this.getFieldValue());
        				break;
    				case 7:
        				bResult = cdo.getStringValue(this.getFieldId()).compareTo(this.getFieldValue()) >= 0;
        				break;
    				case 8:
        				bResult = cdo.getDateValue(this.getFieldId()).compareTo(this.getFieldValue()) >= 0;
        				break;
    				case 9:
        				bResult = cdo.getTimeValue(this.getFieldId()).compareTo(this.getFieldValue()) >= 0;
        				break;
    				case 10:
        				bResult = cdo.getDateTimeValue(this.getFieldId()).compareTo(this.getFieldValue()) >= 0;
        				break;
    				default:
    					throw new RuntimeException("Field value " + this.getFieldValue()
    							+ " not match operator " + this.getOperator().toString());
    			}
    	    	break;
    		// Less-than and less-or-equal mirror the greater-than cases, with the same parse
    		// failures and no boolean case.
    		case 4: // less than
    			switch (this.getFieldType().getType())
    			{
    				case 1:
        				bResult = cdo.getByteValue(this.getFieldId()) < Byte.parseByte(this.getFieldValue());
        				break;
    				case 2:
        				bResult = cdo.getShortValue(this.getFieldId()) < Short.parseShort(this.getFieldValue());
        				break;
    				case 3:
        				bResult = cdo.getIntegerValue(this.getFieldId()) < Integer.parseInt(this.getFieldValue());
        				break;
    				case 4:
        				bResult = cdo.getLongValue(this.getFieldId()) < Long.parseLong(this.getFieldValue());
        				break;
    				case 5:
        				bResult = cdo.getFloatValue(this.getFieldId()) < Float.parseFloat(this.getFieldValue());
        				break;
    				case 6:
        				bResult = cdo.getDoubleValue(this.getFieldId()) < Double.parseDouble(this.getFieldValue());
        				break;
    				case 7:
        				bResult = cdo.getStringValue(this.getFieldId()).compareTo(this.getFieldValue()) < 0;
        				break;
    				case 8:
        				bResult = cdo.getDateValue(this.getFieldId()).compareTo(this.getFieldValue()) < 0;
        				break;
    				case 9:
        				bResult = cdo.getTimeValue(this.getFieldId()).compareTo(this.getFieldValue()) < 0;
        				break;
    				case 10:
        				bResult = cdo.getDateTimeValue(this.getFieldId()).compareTo(this.getFieldValue()) < 0;
        				break;
    				default:
    					throw new RuntimeException("Field value " + this.getFieldValue()
    							+ " not match operator " + this.getOperator().toString());
    			}
    	    	break;
    		case 5: // less than or equal
    			switch (this.getFieldType().getType())
    			{
    				case 1:
        				bResult = cdo.getByteValue(this.getFieldId()) <= Byte.parseByte(this.getFieldValue());
        				break;
    				case 2:
        				bResult = cdo.getShortValue(this.getFieldId()) <= Short.parseShort(this.getFieldValue());
        				break;
    				case 3:
        				bResult = cdo.getIntegerValue(this.getFieldId()) <= Integer.parseInt(this.getFieldValue());
        				break;
    				case 4:
        				bResult = cdo.getLongValue(this.getFieldId()) <= Long.parseLong(this.getFieldValue());
        				break;
    				case 5:
        				bResult = cdo.getFloatValue(this.getFieldId()) <= Float.parseFloat(this.getFieldValue());
        				break;
    				case 6:
        				bResult = cdo.getDoubleValue(this.getFieldId()) <= Double.parseDouble(this.getFieldValue());
        				break;
    				case 7:
        				bResult = cdo.getStringValue(this.getFieldId()).compareTo(this.getFieldValue()) <= 0;
        				break;
    				case 8:
        				bResult = cdo.getDateValue(this.getFieldId()).compareTo(this.getFieldValue()) <= 0;
        				break;
    				case 9:
        				bResult = cdo.getTimeValue(this.getFieldId()).compareTo(this.getFieldValue()) <= 0;
        				break;
    				case 10:
        				bResult = cdo.getDateTimeValue(this.getFieldId()).compareTo(this.getFieldValue()) <= 0;
        				break;
    				default:
    					throw new RuntimeException("Field value " + this.getFieldValue()
    							+ " not match operator " + this.getOperator().toString());
    			}
    	    	break;
    		// Absence test: the value must be "NULL" in any case. The result is true when the CDO
    		// has no such field and false when it has one, and any other value throws on both
    		// paths.
    		case 6: // field must be absent; value has to be "NULL"
    			if (cdo.exists(this.getFieldId()))
    			{
    				if (this.getFieldValue().equalsIgnoreCase("NULL"))
    				{
    					bResult = false;
    				}
    				else
    				{
    					throw new RuntimeException("Field value " + this.getFieldValue()
    							+ " not match operator " + this.getOperator().toString());
    				}
    			}
    			else
    			{
    				if (this.getFieldValue().equalsIgnoreCase("NULL"))
    				{
    					bResult = true;
    				}
    				else
    				{
    					throw new RuntimeException("Field value " + this.getFieldValue()
    							+ " not match operator " + this.getOperator().toString());
    				}
    			}
    	    	break;
    		// Presence test, the mirror of the case above: with value "NULL" the result is true
    		// when the field exists and false when it does not.
    		case 7: // field must be present; value has to be "NULL"
    			if (cdo.exists(this.getFieldId()))
    			{
    				if (this.getFieldValue().equalsIgnoreCase("NULL"))
    				{
    					bResult = true;
    				}
    				else
    				{
    					throw new RuntimeException("Field value " + this.getFieldValue()
    							+ " not match operator " + this.getOperator().toString());
    				}
    			}
    			else
    			{
    				if (this.getFieldValue().equalsIgnoreCase("NULL"))
    				{
    					bResult = false;
    				}
    				else
    				{
    					throw new RuntimeException("Field value " + this.getFieldValue()
    							+ " not match operator " + this.getOperator().toString());
    				}
    			}
    	    	break;
    		// String.matches needs the whole string to match, so the pattern "ab.*" accepts "abc"
    		// while "b" rejects it; an invalid pattern throws PatternSyntaxException.
    		case 8: // regular expression match, strings only
    			switch (this.getFieldType().getType())
    			{
    				case 7:
    					bResult = cdo.getStringValue(this.getFieldId()).matches(this.getFieldValue());
    					break;
    				default:
    					// Only field type 7 accepts regular expressions, so this message names the
    					// field type rather than the value.
    					throw new RuntimeException("Field type " + this.getFieldType().toString()
    							+ " not match operator " + this.getOperator().toString());
    			}
    	    	break;
    		case 9: // regular expression mismatch, strings only
    			switch (this.getFieldType().getType())
    			{
    				case 7:
    					// Negated full match: true when the string does not match the entire
    					// pattern.
    					bResult = !cdo.getStringValue(this.getFieldId()).matches(this.getFieldValue());
    					break;
    				default:
    					throw new RuntimeException("Field type " + this.getFieldType().toString()
    							+ " not match operator " + this.getOperator().toString());
    			}
    	    	break;
    		default:
    			// Unknown operator codes let every CDO pass instead of failing it.
    			bResult = true;
    			break;
    	}
    	
    	return bResult;
    }
}
