package com.soldenix.cdolib.data;

import java.util.HashMap;

/**
 * Base of the enumerated values of the Castor schemas (data.filter, data.parameter,
 * data.textcomposer, database.mongodb types): each value has a code (getType) and its XML text
 * (toString); the subclasses' valueOf turns the text, without its surrounding spaces, back into it.
 */
public abstract class CodeType implements java.io.Serializable {
	private int type;
	private String stringValue;

	protected CodeType(int type, String value) {
		this.type = type;
		this.stringValue = value;
	}

	public int getType() {
		return this.type;
	}

	public String toString() {
		return this.stringValue;
	}

	protected static <T extends CodeType> T valueOf(HashMap<String, T> hmMember, String string, Class<T> type) {
		// Surrounding spaces are ignored, so " A " finds the member "A". Null or unknown text
		// throws IllegalArgumentException with the text quoted.
		T member = string == null ? null : hmMember.get(string.trim());
		if (member == null) {
			throw new IllegalArgumentException("'" + string + "' is not a valid " + type.getSimpleName());
		}
		return member;
	}

	protected static <T extends CodeType> HashMap<String, T> members(T... members) {
		HashMap<String, T> hmMember = new HashMap<String, T>();
		for (T member : members) {
			// Keys are trimmed the same way as the lookup text. Two members with the same trimmed
			// text leave only the later one in the map.
			hmMember.put(member.toString().trim(), member);
		}
		return hmMember;
	}
}
