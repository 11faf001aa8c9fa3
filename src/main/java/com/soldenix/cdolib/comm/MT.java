/*
 * Base message for the email, SM and fax kinds: it keeps the sender, an ordered list of recipient
 * strings, an id, a type code, body text and an integer result. Subclasses set nType in their
 * constructors, and EmailService sets the result to -1 when sending fails.
 */
package com.soldenix.cdolib.comm;

import java.util.ArrayList;

public class MT {
	/**
	 * Type codes stored in nType; TYPE_NONE stays unless a subclass or setType changes it.
	 */
	public static final int TYPE_NONE = 0;

	public static final int TYPE_EMAIL = 1;

	public static final int TYPE_SM = 2;

	public static final int TYPE_FAX = 3;

	public String getFrom() {
		return strFrom;
	}

	public void setFrom(String strFrom) {
		this.strFrom = strFrom;
	}

	public int getToCount() {
		return alTo.size();
	}

	/**
	 * Out-of-range indexes return null rather than throwing.
	 */
	public String getTo(int nIndex) {
		if (nIndex < 0 || nIndex >= alTo.size())
			return null;
		return (String) alTo.get(nIndex);
	}

	public void addTo(String strTo) {
		alTo.add(strTo);
	}

	/**
	 * Out-of-range indexes are ignored rather than throwing.
	 */
	public void removeTo(int nIndex) {
		if (nIndex < 0 || nIndex >= alTo.size())
			return;
		alTo.remove(nIndex);
	}

	public void clearTo() {
		alTo.clear();
	}

	public String getId() {
		return strId;
	}

	public void setId(String strId) {
		this.strId = strId;
	}

	public int getType() {
		return nType;
	}

	public void setType(int nType) {
		this.nType = nType;
	}

	public String getContent() {
		return strContent;
	}

	public void setContent(String strContent) {
		this.strContent = strContent;
	}

	public int getResult() {
		return nResult;
	}

	/**
	 * Starts at 0; EmailService writes -1 on any failure and leaves it alone on success.
	 */
	public void setResult(int nResult) {
		this.nResult = nResult;
	}

	/**
	 * Strings default to empty rather than null, so callers can test length without a null check.
	 */
	protected String strFrom = "";

	protected ArrayList alTo = new ArrayList();

	protected String strId = "";

	protected int nType = TYPE_NONE;

	protected String strContent = "";

	protected int nResult = 0;
}
