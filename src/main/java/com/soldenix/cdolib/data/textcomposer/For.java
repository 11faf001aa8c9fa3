package com.soldenix.cdolib.data.textcomposer;

/**
 * Class For: a block run Count times with the braced IndexId field set from FromIndex upwards.
 * FromIndex and Count are literals or braced field ids.
 */
public class For extends Block
{
	/**
	 * Text, not a number, because it may be a literal such as "1" or a braced field id resolved
	 * when the loop runs.
	 */
	private java.lang.String _fromIndex;

	private java.lang.String _count;

	/**
	 * A braced field id; that field is set again on each pass.
	 */
	private java.lang.String _indexId;

	public For()
	{
		super();
	}

	public java.lang.String getCount()
	{
		return this._count;
	}

	public java.lang.String getFromIndex()
	{
		return this._fromIndex;
	}

	public java.lang.String getIndexId()
	{
		return this._indexId;
	}

	public void setCount(final java.lang.String count)
	{
		this._count = count;
	}

	public void setFromIndex(final java.lang.String fromIndex)
	{
		this._fromIndex = fromIndex;
	}

	public void setIndexId(final java.lang.String indexId)
	{
		this._indexId = indexId;
	}
}
