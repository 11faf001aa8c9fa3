/*
 * Holds an ordered list of PostfixedTrans entries as a Castor-bound bean with string-based XML
 * conversion. All access goes through one shared ArrayList. Indexed reads and writes check bounds
 * themselves, while indexed inserts rely on ArrayList's own check. fromXML feeds a StringReader to
 * unmarshal, and toXML marshals into a StringWriter and returns its text, or null on failure.
 */
package com.soldenix.plugin.schema.triggerservice;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class Postfix implements java.io.Serializable {

	/**
	 * Raw list of PostfixedTrans entries in insertion order; casts happen on the way out.
	 */
	private ArrayList _postfixedTransList = new ArrayList();

	public Postfix() {
		super();
	}

	public void addPostfixedTrans(PostfixedTrans vPostfixedTrans)
			throws java.lang.IndexOutOfBoundsException {
		_postfixedTransList.add(vPostfixedTrans);
	}

	public void addPostfixedTrans(int index, PostfixedTrans vPostfixedTrans)
			throws java.lang.IndexOutOfBoundsException {
		// Valid indexes run from 0 to the count inclusive; with 1 entry, index 1 appends and index
		// 2 throws.
		_postfixedTransList.add(index, vPostfixedTrans);
	}

	public void clearPostfixedTrans() {
		_postfixedTransList.clear();
	}

	public Enumeration enumeratePostfixedTrans() {
		// Wraps the live iterator, not a copy, so modifying the list while enumerating trips
		// ArrayList's fail-fast check.
		return new org.exolab.castor.util.IteratorEnumeration(
				_postfixedTransList.iterator());
	}

	public PostfixedTrans getPostfixedTrans(int index)
			throws java.lang.IndexOutOfBoundsException {
		if ((index < 0) || (index >= _postfixedTransList.size())) {
			throw new IndexOutOfBoundsException();
		}
		return (PostfixedTrans) _postfixedTransList.get(index);
	}

	public PostfixedTrans[] getPostfixedTrans() {
		int size = _postfixedTransList.size();
		// Each call returns a new array; its elements are the same objects the list holds.
		PostfixedTrans[] mArray = new PostfixedTrans[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (PostfixedTrans) _postfixedTransList.get(index);
		}
		return mArray;
	}

	public int getPostfixedTransCount() {
		return _postfixedTransList.size();
	}

	public boolean isValid() {
		try {
			// Turns only ValidationException into false; anything else still propagates.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	public boolean removePostfixedTrans(PostfixedTrans vPostfixedTrans) {
		// Removes the first equal entry only; false means no entry matched.
		boolean removed = _postfixedTransList.remove(vPostfixedTrans);
		return removed;
	}

	public void setPostfixedTrans(int index, PostfixedTrans vPostfixedTrans)
			throws java.lang.IndexOutOfBoundsException {
		if ((index < 0) || (index >= _postfixedTransList.size())) {
			throw new IndexOutOfBoundsException();
		}
		_postfixedTransList.set(index, vPostfixedTrans);
	}

	public void setPostfixedTrans(PostfixedTrans[] postfixedTransArray) {
		// Emptied before reading the array, so a null argument throws with the list already
		// cleared.
		_postfixedTransList.clear();
		for (int i = 0; i < postfixedTransArray.length; i++) {
			_postfixedTransList.add(postfixedTransArray[i]);
		}
	}

	public static com.soldenix.plugin.schema.triggerservice.Postfix unmarshal(
			Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (com.soldenix.plugin.schema.triggerservice.Postfix) Unmarshaller
				.unmarshal(
						com.soldenix.plugin.schema.triggerservice.Postfix.class,
						reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		Validator validator = new Validator();
		validator.validate(this);
	}

	public static Postfix fromXML(String strXML) throws Exception {
		Postfix vRet = null;
		StringReader vStringReader = null;
		try {
			// A null strXML throws NullPointerException here, before vStringReader is assigned, so
			// close is skipped.
			vStringReader = new StringReader(strXML);
			vRet = unmarshal(vStringReader);
		} finally {
			// A close failure is ignored so it cannot mask an unmarshalling exception.
			if (null != vStringReader)
				try {
					vStringReader.close();
				} catch (Exception e) {
				}
		}
		return vRet;
	}

	public String toXML() {
		// Returned as null when marshalling fails, since the catch block swallows every exception.
		String strRet = null;
		StringWriter vStringWriter = null;
		try {
			vStringWriter = new StringWriter();
			Marshaller.marshal(this, vStringWriter);
			strRet = vStringWriter.toString();
		} catch (Exception e) {
		} finally {
			// Close errors are ignored; a StringWriter holds no outside resource.
			try {
				vStringWriter.close();
			} catch (Exception e) {
			}
		}
		return strRet;
	}

}
