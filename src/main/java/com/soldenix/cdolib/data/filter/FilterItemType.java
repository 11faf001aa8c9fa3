package com.soldenix.cdolib.data.filter;

import com.soldenix.cdolib.data.filter.types.FilterItemTypeFieldTypeType;
import com.soldenix.cdolib.data.filter.types.FilterItemTypeOperatorType;

/**
 * Class FilterItemType: one condition, the field id, its type, the operator and the value as
 * text. Read from the attributes FieldId, FieldType, Operator and FieldValue of a FilterItem.
 */
public class FilterItemType implements java.io.Serializable
{

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

	private java.lang.String _fieldId;

	/**
	 * Holds one of the fixed FilterItemTypeFieldTypeType members; stays null when the item has no
	 * FieldType attribute.
	 */
	private FilterItemTypeFieldTypeType _fieldType;

	private FilterItemTypeOperatorType _operator;

	/**
	 * Kept as the attribute text whatever the field type, so "18" is a string here even for an
	 * Integer item.
	 */
	private java.lang.String _fieldValue;

      //----------------/
     //- Constructors -/
    //----------------/

	public FilterItemType()
	{
		super();
	}

      //-----------/
     //- Methods -/
    //-----------/

	public java.lang.String getFieldId()
	{
		return this._fieldId;
	}

	public FilterItemTypeFieldTypeType getFieldType()
	{
		return this._fieldType;
	}

	public FilterItemTypeOperatorType getOperator()
	{
		return this._operator;
	}

	public java.lang.String getFieldValue()
	{
		return this._fieldValue;
	}

	public void setFieldId(final java.lang.String fieldId)
	{
		this._fieldId = fieldId;
	}

	public void setFieldType(final FilterItemTypeFieldTypeType fieldType)
	{
		this._fieldType = fieldType;
	}

	public void setOperator(final FilterItemTypeOperatorType operator)
	{
		this._operator = operator;
	}

	public void setFieldValue(final java.lang.String fieldValue)
	{
		this._fieldValue = fieldValue;
	}
}
