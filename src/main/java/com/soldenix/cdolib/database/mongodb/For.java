package com.soldenix.cdolib.database.mongodb;

/**
 * Runs its block Count times with the field IndexId ("#i#") set to FromIndex, FromIndex+1, ...;
 * FromIndex and Count are numbers or "#field#".
 */
@SuppressWarnings("serial")
public class For extends com.soldenix.cdolib.database.mongodb.BlockType implements java.io.Serializable {
	private String _fromIndex;
	/**
	 * FromIndex and Count are strings, not ints, so they can hold a "#field#" reference as well as
	 * a number.
	 */
	private String _count;
	private String _indexId;

	public String getFromIndex() {
		return this._fromIndex;
	}

	public void setFromIndex(String fromIndex) {
		this._fromIndex = fromIndex;
	}

	public String getCount() {
		return this._count;
	}

	public void setCount(String count) {
		this._count = count;
	}

	public String getIndexId() {
		return this._indexId;
	}

	public void setIndexId(String indexId) {
		this._indexId = indexId;
	}
}
