/*
 * Describes a fax on top of MT, adding a list of attachment strings with indexed get, add, remove
 * and clear.
 */
package com.soldenix.cdolib.comm;

import java.util.ArrayList;

public class Fax extends MT {
	private String strContent;
	private ArrayList alAttachedFile;

	public int getAttachedFileCount() {
		return alAttachedFile.size();
	}

	/**
	 * An index outside 0..count-1 returns null instead of throwing.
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
	 * An out-of-range index is ignored.
	 */
	public void removeAttachedFile(int nIndex) {
		if (nIndex < 0 || nIndex >= alAttachedFile.size())
			return;
		alAttachedFile.remove(nIndex);
	}

	public void clearAttachedFile() {
		alAttachedFile.clear();
	}

	/**
	 * Sets the type code so getType reports a fax.
	 */
	public Fax() {
		super();
		nType = TYPE_FAX;
		alAttachedFile = new ArrayList();
	}
}
