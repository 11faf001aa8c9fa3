package com.soldenix.cdolib.database.mongodb;

import com.soldenix.cdolib.database.mongodb.types.LevelType;

/**
 * Logs Text, where {field} is replaced by the field value, at Level.
 */
@SuppressWarnings("serial")
public class Log implements java.io.Serializable {
	private LevelType _level;
	/**
	 * {field} placeholders are replaced by field values when the text is logged.
	 */
	private String _text;

	public LevelType getLevel() {
		return this._level;
	}

	public void setLevel(LevelType level) {
		this._level = level;
	}

	public String getText() {
		return this._text;
	}

	public void setText(String text) {
		this._text = text;
	}
}
