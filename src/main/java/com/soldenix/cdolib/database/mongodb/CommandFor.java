/*
 * Adds three string settings to a command text list: the start index, the repeat count and the
 * index field name.
 */
package com.soldenix.cdolib.database.mongodb;

/**
 * Repeats its command text as For repeats a block.
 */
@SuppressWarnings("serial")
public class CommandFor extends com.soldenix.cdolib.database.mongodb.CommandBlockType implements java.io.Serializable {
	/**
	 * Stored as strings rather than numbers, so each one may hold a literal value or a "#field#"
	 * reference.
	 */
	private String _fromIndex;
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
