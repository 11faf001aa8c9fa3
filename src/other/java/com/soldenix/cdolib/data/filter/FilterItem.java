/*
 * Extends the filter item type with Castor XML binding and with check, which tests one CDO against
 * the item's field id, operator code and literal value. check branches first on the operator, then
 * on the field type, reads the field through the matching typed getter on the CDO and parses the
 * literal text into that type before comparing. The literal is parsed again on every call, so
 * malformed text shows up as a parse exception during check, not earlier. isValid, marshal,
 * unmarshal and validate delegate to Castor in the same way as Filter does.
 */
package com.soldenix.cdolib.data.filter;

import com.soldenix.cdolib.data.cdo.CDO;

import java.io.Serializable;

public class FilterItem extends FilterItemType implements Serializable
{
	/**
	 * Runs Castor validation and reports failure as false rather than as an exception.
	 */
	@Override
	public boolean isValid()
	{
		try
		{
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex)
		{
			return false;
		}
		return true;
	}

	@Override
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	@Override
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Casts the unmarshalled object to FilterItem, so XML for any other bound class fails with a
	 * ClassCastException.
	 */
	public static java.lang.Object unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		return (com.soldenix.cdolib.data.filter.FilterItem) org.exolab.castor.xml.Unmarshaller
				.unmarshal(com.soldenix.cdolib.data.filter.FilterItem.class,
						reader);
	}

	@Override
	public void validate() throws org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
	
	// field types: 0 bool, 1 byte, 2 short, 3 integer, 4 long, 5 float, 6 double,
	// 7 string, 8 date, 9 time, 10 datetime
	public boolean check(CDO cdo)
	{
		// Every inner switch either returns or throws, so no operator case falls into the next;
		// the stored value is always the left operand and the literal the right.
		switch (this.getOperator().getType())
		{
			case 0: // equal
				switch(getFieldType().getType())
				{
					case 0:
						// Boolean.parseBoolean yields true only for the text true in any case, so
						// a literal such as yes or 1 compares as false.
						return (cdo.getBooleanValue(this.getFieldId())==Boolean.parseBoolean(this.getFieldValue()));
					case 1:
						// Byte.parseByte accepts only -128 to 127, so a literal of 200 throws
						// NumberFormatException instead of returning false.
						return (cdo.getByteValue(this.getFieldId())==Byte.parseByte(this.getFieldValue()));
					case 2:
						return (cdo.getShortValue(this.getFieldId())==Short.parseShort(this.getFieldValue()));
					case 3:
						return (cdo.getIntegerValue(this.getFieldId())==Integer.parseInt(this.getFieldValue()));
					case 4:
						return (cdo.getLongValue(this.getFieldId())==Long.parseLong(this.getFieldValue()));
					case 5:
						// Float and double use exact equality: a stored 0.1f equals the literal
						// 0.1 after parseFloat, but a double computed as 0.1 + 0.2 does not equal
						// the literal 0.3.
						return (cdo.getFloatValue(this.getFieldId())==Float.parseFloat(this.getFieldValue()));
					case 6:
						return (cdo.getDoubleValue(this.getFieldId())==Double.parseDouble(this.getFieldValue()));
					case 7:
						// Equality goes through compareTo on the returned values, so two strings
						// are equal only when they match character for character.
						return (cdo.getStringValue(this.getFieldId()).compareTo(this.getFieldValue()) == 0);
					case 8:
						// Date, time and datetime fields are compared against the raw literal text
						// through their getters' compareTo, with no parsing of the literal on this
						// side.
						return cdo.getDateValue(this.getFieldId()).compareTo(this.getFieldValue()) == 0;
					case 9:
						return cdo.getTimeValue(this.getFieldId()).compareTo(this.getFieldValue()) == 0;
					case 10:
						return cdo.getDateTimeValue(this.getFieldId()).compareTo(this.getFieldValue()) == 0;
					default:
						// Reached for a type code outside 0 to 10.
						throw new RuntimeException("Field value "+getFieldValue()+" not match operator "+this.getOperator().toString());
				}
			case 1: // not equal
				switch(getFieldType().getType())
				{
					case 0:
						return (cdo.getBooleanValue(this.getFieldId())!=Boolean.parseBoolean(this.getFieldValue()));
					case 1:
						return (cdo.getByteValue(this.getFieldId())!=Byte.parseByte(this.getFieldValue()));
					case 2:
						return (cdo.getShortValue(this.getFieldId())!=Short.parseShort(this.getFieldValue()));
					case 3:
						return (cdo.getIntegerValue(this.getFieldId())!=Integer.parseInt(this.getFieldValue()));
					case 4:
						return (cdo.getLongValue(this.getFieldId())!=Long.parseLong(this.getFieldValue()));
					case 5:
						return (cdo.getFloatValue(this.getFieldId())!=Float.parseFloat(this.getFieldValue()));
					case 6:
						return (cdo.getDoubleValue(this.getFieldId())!=Double.parseDouble(this.getFieldValue()));
					case 7:
						return (cdo.getStringValue(this.getFieldId()).compareTo(this.getFieldValue()) != 0);
					case 8:
						return cdo.getDateValue(this.getFieldId()).compareTo(this.getFieldValue()) != 0;
					case 9:
						return cdo.getTimeValue(this.getFieldId()).compareTo(this.getFieldValue()) != 0;
					case 10:
						return cdo.getDateTimeValue(this.getFieldId()).compareTo(this.getFieldValue()) != 0;
					default:
						throw new RuntimeException("Field value "+getFieldValue()+" not match operator "+this.getOperator().toString());
				}
			// The ordering operators have no boolean case, so a type code of 0 falls to the
			// default branch and throws.
			case 2: // greater than
				switch(getFieldType().getType())
				{
					case 1:
						return (cdo.getByteValue(this.getFieldId())>Byte.parseByte(this.getFieldValue()));
					case 2:
						return (cdo.getShortValue(this.getFieldId())>Short.parseShort(this.getFieldValue()));
					case 3:
						return (cdo.getIntegerValue(this.getFieldId())>Integer.parseInt(this.getFieldValue()));
					case 4:
						return (cdo.getLongValue(this.getFieldId())>Long.parseLong(this.getFieldValue()));
					case 5:
						return (cdo.getFloatValue(this.getFieldId())>Float.parseFloat(this.getFieldValue()));
					case 6:
						return (cdo.getDoubleValue(this.getFieldId())>Double.parseDouble(this.getFieldValue()));
					case 7:
						// String ordering follows compareTo, so b counts as greater than abc
						// because the first characters decide.
						return (cdo.getStringValue(this.getFieldId()).compareTo(this.getFieldValue()) > 0);
					case 8:
						return cdo.getDateValue(this.getFieldId()).compareTo(this.getFieldValue()) > 0;
					case 9:
						return cdo.getTimeValue(this.getFieldId()).compareTo(this.getFieldValue()) > 0;
					case 10:
						return cdo.getDateTimeValue(this.getFieldId()).compareTo(this.getFieldValue()) > 0;
					default:
						throw new RuntimeException("Field value "+getFieldValue()+" not match operator "+this.getOperator().toString());
				}
			case 3: // greater or equal
				switch(getFieldType().getType())
				{
					case 1:
						return (cdo.getByteValue(this.getFieldId())>=Byte.parseByte(this.getFieldValue()));
					case 2:
						return (cdo.getShortValue(this.getFieldId())>=Short.parseShort(this.getFieldValue()));
					case 3:
						return (cdo.getIntegerValue(this.getFieldId())>=Integer.parseInt(this.getFieldValue()));
					case 4:
						return (cdo.getLongValue(this.getFieldId())>=Long.parseLong(this.getFieldValue()));
					case 5:
						return (cdo.getFloatValue(this.getFieldId())>=Float.parseFloat(this.getFieldValue()));
					case 6:
						return (cdo.getDoubleValue(this.getFieldId())>=Double.parseDouble(this.getFieldValue()));
					case 7:
						return (cdo.getStringValue(this.getFieldId()).compareTo(this.getFieldValue()) >= 0);
					case 8:
						return cdo.getDateValue(this.getFieldId()).compareTo(this.getFieldValue()) >= 0;
					case 9:
						return cdo.getTimeValue(this.getFieldId()).compareTo(this.getFieldValue()) >= 0;
					case 10:
						return cdo.getDateTimeValue(this.getFieldId()).compareTo(this.getFieldValue()) >= 0;
					default:
						throw new RuntimeException("Field value "+getFieldValue()+" not match operator "+this.getOperator().toString());
				}
			case 4: // less than
				switch(getFieldType().getType())
				{
					case 1:
						return (cdo.getByteValue(this.getFieldId())<Byte.parseByte(this.getFieldValue()));
					case 2:
						return (cdo.getShortValue(this.getFieldId())<Short.parseShort(this.getFieldValue()));
					case 3:
						return (cdo.getIntegerValue(this.getFieldId())<Integer.parseInt(this.getFieldValue()));
					case 4:
						return (cdo.getLongValue(this.getFieldId())<Long.parseLong(this.getFieldValue()));
					case 5:
						return (cdo.getFloatValue(this.getFieldId())<Float.parseFloat(this.getFieldValue()));
					case 6:
						return (cdo.getDoubleValue(this.getFieldId())<Double.parseDouble(this.getFieldValue()));
					case 7:
						return (cdo.getStringValue(this.getFieldId()).compareTo(this.getFieldValue()) < 0);
					case 8:
						return cdo.getDateValue(this.getFieldId()).compareTo(this.getFieldValue()) < 0;
					case 9:
						return cdo.getTimeValue(this.getFieldId()).compareTo(this.getFieldValue()) < 0;
					case 10:
						return cdo.getDateTimeValue(this.getFieldId()).compareTo(this.getFieldValue()) < 0;
					default:
						throw new RuntimeException("Field value "+getFieldValue()+" not match operator "+this.getOperator().toString());
				}
			case 5: // less or equal
				switch(getFieldType().getType())
				{
					case 1:
						return (cdo.getByteValue(this.getFieldId())<=Byte.parseByte(this.getFieldValue()));
					case 2:
						return (cdo.getShortValue(this.getFieldId())<=Short.parseShort(this.getFieldValue()));
					case 3:
						return (cdo.getIntegerValue(this.getFieldId())<=Integer.parseInt(this.getFieldValue()));
					case 4:
						return (cdo.getLongValue(this.getFieldId())<=Long.parseLong(this.getFieldValue()));
					case 5:
						return (cdo.getFloatValue(this.getFieldId())<=Float.parseFloat(this.getFieldValue()));
					case 6:
						return (cdo.getDoubleValue(this.getFieldId())<=Double.parseDouble(this.getFieldValue()));
					case 7:
						return (cdo.getStringValue(this.getFieldId()).compareTo(this.getFieldValue()) <= 0);
					case 8:
						return cdo.getDateValue(this.getFieldId()).compareTo(this.getFieldValue()) <= 0;
					case 9:
						return cdo.getTimeValue(this.getFieldId()).compareTo(this.getFieldValue()) <= 0;
					case 10:
						return cdo.getDateTimeValue(this.getFieldId()).compareTo(this.getFieldValue()) <= 0;
					default:
						throw new RuntimeException("Field value "+getFieldValue()+" not match operator "+this.getOperator().toString());
				}
			case 6: // is
				// Only the literal NULL, in any case, is accepted; existence of the field decides
				// the result, so an absent field IS NULL gives true and a present one gives false.
				if(cdo.exists(this.getFieldId()))
				{
					if(this.getFieldValue().equalsIgnoreCase("NULL"))
					{
						return false;
					}
					// Any other literal, such as 0 or an empty value, throws whether or not the
					// field exists.
					throw new RuntimeException("Field value "+getFieldValue()+" not match operator "+this.getOperator().toString());
				}
				else
				{
					if(this.getFieldValue().equalsIgnoreCase("NULL"))
					{
						return true;
					}
					throw new RuntimeException("Field value "+getFieldValue()+" not match operator "+this.getOperator().toString());
				}
			case 7: // is not
				// Mirror of the IS branch: a present field IS NOT NULL gives true, an absent one
				// false, and any other literal throws.
				if(cdo.exists(this.getFieldId()))
				{
					if(this.getFieldValue().equalsIgnoreCase("NULL"))
					{
						return true;
					}
					throw new RuntimeException("Field value "+getFieldValue()+" not match operator "+this.getOperator().toString());
				}
				else
				{
					if(this.getFieldValue().equalsIgnoreCase("NULL"))
					{
						return false;
					}
					throw new RuntimeException("Field value "+getFieldValue()+" not match operator "+this.getOperator().toString());
				}
			// Only string fields may be matched; the literal is used as a Java regular expression.
			case 8: // matches
				switch(getFieldType().getType())
				{
					case 7:
						// String.matches must cover the whole value, so abc matches a.* but ab
						// does not match b.
						return cdo.getStringValue(this.getFieldId()).matches(this.getFieldValue());
					default:
						throw new RuntimeException("Field type "+getFieldType().toString()+" not match operator "+this.getOperator().toString());
				}				
			case 9: // not matches
				switch(getFieldType().getType())
				{
					case 7:
						// Negates the whole-value match, so ab with pattern b yields true.
						return !cdo.getStringValue(this.getFieldId()).matches(this.getFieldValue());
					default:
						throw new RuntimeException("Field type "+getFieldType().toString()+" not match operator "+this.getOperator().toString());
				}
		}
		// Reached only when the operator code is outside 0 to 9; such an item counts as satisfied
		// for every CDO.
		return true;
	}
}
