/*
 * Holds a key field id, the key value and the Text blocks added in order, with accessors only.
 */
package com.soldenix.cdolib.data.textcomposer;

/**
 * Class Composer: the texts made when the key field (a braced field id) holds the key value.
 */
public class Composer implements java.io.Serializable
{
	private java.lang.String _keyFieldId;

	private java.lang.String _keyFieldValue;

	/**
	 * Keeps Text blocks in the order addText is called; getText casts them back.
	 */
	private java.util.Vector _textList = new java.util.Vector();

	public Composer()
	{
		super();
	}

	public void addText(final Text vText)
	{
		_textList.addElement(vText);
	}

	public java.lang.String getKeyFieldId()
	{
		return this._keyFieldId;
	}

	public java.lang.String getKeyFieldValue()
	{
		return this._keyFieldValue;
	}

	public Text getText(final int index)
	{
		return (Text) _textList.elementAt(index);
	}

	public Text[] getText()
	{
		// Returns a copy, so edits to the array do not reach the list.
		Text[] mArray = new Text[_textList.size()];
		_textList.copyInto(mArray);
		return mArray;
	}

	public int getTextCount()
	{
		return _textList.size();
	}

	public void setKeyFieldId(final java.lang.String keyFieldId)
	{
		this._keyFieldId = keyFieldId;
	}

	public void setKeyFieldValue(final java.lang.String keyFieldValue)
	{
		this._keyFieldValue = keyFieldValue;
	}
}
