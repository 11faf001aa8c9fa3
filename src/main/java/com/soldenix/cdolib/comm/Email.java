/*
 * Describes an email on top of MT's sender, recipient list, body and result fields: it adds a
 * subject, a list of attachment strings (local paths or URLs), a MIME content type and a sender
 * display name. EmailService.send reads all of these to build the MIME message and writes the
 * outcome back through setResult.
 */
package com.soldenix.cdolib.comm;

import java.util.ArrayList;

public class Email extends MT {
	private String strSubject;
	private ArrayList alAttachedFile;
	private String strContentType;

	public String getSubject() {
		return strSubject;
	}

	public void setSubject(String strSubject) {
		this.strSubject = strSubject;
	}

	public int getAttachedFileCount() {
		return alAttachedFile.size();
	}

	/**
	 * An index outside 0..count-1 yields null rather than throwing; send skips null or blank
	 * entries.
	 */
	public String getAttachedFile(int nIndex) {
		if (nIndex < 0 || nIndex >= alAttachedFile.size())
			return null;
		return (String) alAttachedFile.get(nIndex);
	}

	public void addAttachedFile(String strAttachedFile) {
		alAttachedFile.add(strAttachedFile);
	}

	/**
	 * An index outside the list is ignored silently.
	 */
	public void removeAttachedFile(int nIndex) {
		if (nIndex < 0 || nIndex >= alAttachedFile.size())
			return;
		alAttachedFile.remove(nIndex);
	}

	public void clearAttachedFile() {
		alAttachedFile.clear();
	}

	public String getContentType() {
		return strContentType;
	}

	public void setContentType(String strContentType) {
		this.strContentType = strContentType;
	}

	public void setFromName(String strFromName) {
		this.strFromName = strFromName;

	}

	public String getFromName() {
		return this.strFromName;

	}

	/**
	 * Only used when non-empty: send then attaches it as the UTF-8 personal name of the From
	 * address.
	 */
	public String strFromName;

	/**
	 * Defaults give an empty subject, no attachments, no display name and a UTF-8 plain-text body
	 * type; the type is also set so MT.getType reports an email.
	 */
	public Email() {
		super();
		nType = TYPE_EMAIL;
		strSubject = "";
		alAttachedFile = new ArrayList();
		strContentType = "text/plain;charset=UTF-8";
		strFromName = "";
	}
}
