/*
 * Extends the Castor-bound filter type with XML conversion and with rendering as SQL-style
 * condition text. Castor's Marshaller, Unmarshaller and Validator do all the XML work, and fromXML
 * and toXML wrap them around an in-memory reader or writer. toString walks the filter tree: a
 * filter holds one item, an AND group or an OR group. Each group entry is either an item, written
 * by outputFilterItem, or a nested Filter rendered recursively inside parentheses.
 */
package com.soldenix.cdolib.data.filter;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;

public class Filter extends FilterType implements Serializable
{
	/**
	 * Runs the full Castor validation and turns a ValidationException into false instead of
	 * letting it propagate.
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
	 * Returns Object for callers but casts to Filter first, so XML whose root binds to another
	 * class fails here with a ClassCastException.
	 */
	public static java.lang.Object unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		return (com.soldenix.cdolib.data.filter.Filter) org.exolab.castor.xml.Unmarshaller
				.unmarshal(com.soldenix.cdolib.data.filter.Filter.class,
						reader);
	}

	@Override
	public void validate() throws org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

	public static Filter fromXML(String strXML) throws Exception
	{
		StringReader reader = null;
		try
		{
			reader = new StringReader(strXML);
			return (Filter) unmarshal(reader);
		}
		finally
		{
			// The reader is null only if construction itself failed; close errors are ignored
			// because a string reader holds no outside resource.
			if(reader != null)
			{
				try
				{
					reader.close();				
				}
				catch(Exception e)
				{					
				}
			}
		}
	}

	/**
	 * Any marshalling failure is swallowed and null is returned, so callers must check for null
	 * rather than expect an exception.
	 */
	public String toXML()
	{
		StringWriter writer = null;
		try
		{
			writer = new StringWriter();
			org.exolab.castor.xml.Marshaller.marshal(this, writer);
			String strXML = writer.toString();
			return strXML;
		}
		catch (Exception e)
		{			
		}
		finally
		{
			try
			{
				writer.close();				
			}
			catch(Exception e)
			{
				
			}
		}
		return null;
	}

	/**
	 * Appends field id, operator text and value with no separators, so the spacing comes only from
	 * what the operator's toString yields; a type code outside 0 to 10 appends nothing.
	 */
	private void outputFilterItem(FilterItem filterItem,
			StringBuilder strbOutput)
	{
		switch (filterItem.getFieldType().getType())
		{
			// bool, byte, short, integer, long, float, double: value written as is, if it is one
			// word such as 1.5, -2, 1e-5, NULL or true; anything else could carry more SQL
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				// A value such as "1 OR 1=1" is rejected because the space is not matched by \w,
				// which stops extra SQL from following a numeric value.
				if (!String.valueOf(filterItem.getFieldValue()).matches("[-+]?[\\w.]+([-+]\\d+)?"))
				{
					throw new IllegalArgumentException("Invalid value: " + filterItem.getFieldValue());
				}
				strbOutput.append(filterItem.getFieldId());
				strbOutput.append(filterItem.getOperator().toString());
				strbOutput.append(filterItem.getFieldValue());
				break;
			// string, date, time, datetime: value quoted
			case 7:
			case 8:
			case 9:
			case 10:
				strbOutput.append(filterItem.getFieldId());
				strbOutput.append(filterItem.getOperator().toString());
				strbOutput.append("'");
				// Each single quote is doubled, so the text it's becomes 'it''s' and cannot close
				// the literal early.
				strbOutput.append(String.valueOf(filterItem.getFieldValue()).replace("'", "''"));
				strbOutput.append("'");
				break;
		}
	}

	/**
	 * A filter with a = 1 and a nested OR of b = 2 and c = 3 renders, with an operator printing as
	 * =, as a=1 AND (b=2 OR c=3).
	 */
	@Override
	public String toString()
	{
		StringBuilder strbOutput = new StringBuilder();
		FilterItem filterItem = this.getFilterItem();
		AND and = this.getAND();
		OR or = this.getOR();
		// A direct item takes priority, then the AND group; the OR group is read only when neither
		// is set.
		if (filterItem != null)
		{
			outputFilterItem(filterItem, strbOutput);
		}
		else if (and != null)
		{
			int nCount = and.getANDItemCount();
			for (int i = 0; i < nCount; i++)
			{
				if (i > 0)
				{
					strbOutput.append(" AND ");
				}
				// An entry that has no item is taken to hold a nested filter, whose text is
				// bracketed so its own AND or OR binds tighter than this group.
				ANDItem andItem = and.getANDItem(i);
				Filter filter = andItem.getFilter();
				filterItem = andItem.getFilterItem();
				if (filterItem != null)
				{
					outputFilterItem(filterItem, strbOutput);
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
			// Same pattern as the AND branch, joining entries with OR.
			int nCount = or.getORItemCount();
			for (int i = 0; i < nCount; i++)
			{
				if (i > 0)
				{
					strbOutput.append(" OR ");
				}
				ORItem orItem = or.getORItem(i);
				Filter filter = orItem.getFilter();
				filterItem = orItem.getFilterItem();
				if (filterItem != null)
				{
					outputFilterItem(filterItem, strbOutput);
				}
				else
				{
					strbOutput.append("(");
					strbOutput.append(filter.toString());
					strbOutput.append(")");					
				}
			}
		}
		return strbOutput.toString();
	}
}
