package com.soldenix.cdolib.servlet.xsd.transfilter;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class TransFilter.
 */
public class TransFilter implements java.io.Serializable {
	
	
	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private java.util.ArrayList _transFilterChoiceList;

	/**
	 * 默认访问权限
	 */
	private com.soldenix.cdolib.servlet.xsd.transfilter.types.DefaultPermissionType _defaultPermission;

	/**
	 * Plain string with no format check in this class; it is written and read as given.
	 */
	private java.lang.String _localServiceURL;

	/**
	 * 被拒绝策略
	 */
	private OnRefused _onRefused;


	//----------------/
	//- Constructors -/
	//----------------/

	public TransFilter() {
		super();
		// The list starts empty, so every get, set and remove by index on a new instance is out of
		// range until choices are added.
		_transFilterChoiceList = new ArrayList();
	}


	//-----------/
	//- Methods -/
	//-----------/

	public void addTransFilterChoice(
			final TransFilterChoice vTransFilterChoice)
	throws java.lang.IndexOutOfBoundsException {
		_transFilterChoiceList.add(vTransFilterChoice);
	} //-- void addTransFilterChoice(TransFilterChoice) 

	/**
	 * Inserts at index and shifts later choices one place right; index may equal the count to
	 * append, and anything outside 0..count throws IndexOutOfBoundsException from the list.
	 */
	public void addTransFilterChoice(
			final int index,
			final TransFilterChoice vTransFilterChoice)
	throws java.lang.IndexOutOfBoundsException {
		_transFilterChoiceList.add(index, vTransFilterChoice);
	} //-- void addTransFilterChoice(int, TransFilterChoice) 

	public void clearTransFilterChoice(
	) {
		_transFilterChoiceList.clear();
	} //-- void clearTransFilterChoice() 

	/**
	 * Method enumerateTransFilterChoice.
	 * 
	 * @return an Enumeration over all TransFilterChoice
	 * elements
	 */
	public Enumeration enumerateTransFilterChoice(
	) {
		// The enumeration walks the live list, so adding or removing choices while it is in use
		// can make the underlying iterator fail.
		return new org.exolab.castor.util.IteratorEnumeration(_transFilterChoiceList.iterator());
	} //-- Enumeration enumerateTransFilterChoice() 

	/**
	 * Returns the value of field 'defaultPermission'. The field
	 * 'defaultPermission' has the following description:
	 * 默认访问权限
	 * 
	 * 
	 * @return the value of field 'DefaultPermission'.
	 */
	public com.soldenix.cdolib.servlet.xsd.transfilter.types.DefaultPermissionType getDefaultPermission(
	) {
		return this._defaultPermission;
	} //-- DefaultPermissionType getDefaultPermission() 

	/**
	 * Returns the value of field 'localServiceURL'.
	 * 
	 * @return the value of field 'LocalServiceURL'.
	 */
	public java.lang.String getLocalServiceURL(
	) {
		return this._localServiceURL;
	} //-- java.lang.String getLocalServiceURL() 

	/**
	 * Returns the value of field 'onRefused'. The field
	 * 'onRefused' has the following description: 被拒绝策略
	 * 
	 * @return the value of field 'OnRefused'.
	 */
	public OnRefused getOnRefused(
	) {
		return this._onRefused;
	} //-- OnRefused getOnRefused() 

	/**
	 * Method getTransFilterChoice.
	 * 
	 * @param index
	 * @return the value of the TransFilterChoice at the given
	 * index
	 */
	public TransFilterChoice getTransFilterChoice(
			final int index)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if ((index < 0) || (index >= _transFilterChoiceList.size())) {
			throw new IndexOutOfBoundsException();
		}

		// Bounds are checked above so a bad index gives a bare IndexOutOfBoundsException with no
		// message.
		return (TransFilterChoice) _transFilterChoiceList.get(index);
	} //-- TransFilterChoice getTransFilterChoice(int) 

	/**
	 * Method getTransFilterChoice.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public TransFilterChoice[] getTransFilterChoice(
	) {
		// A zero-length array lets toArray allocate one of the exact size; an empty list yields an
		// empty array, never null.
		TransFilterChoice[] array = new TransFilterChoice[0];
		return (TransFilterChoice[]) this._transFilterChoiceList.toArray(array);
	} //-- TransFilterChoice[] getTransFilterChoice() 

	/**
	 * Method getTransFilterChoiceCount.
	 * 
	 * @return the size of this collection
	 */
	public int getTransFilterChoiceCount(
	) {
		return _transFilterChoiceList.size();
	} //-- int getTransFilterChoiceCount() 

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid(
	) {
		try {
			// Any validation failure is reduced to false here; the reason carried by the exception
			// is dropped.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} //-- boolean isValid() 

	/**
	 * Method marshal.
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void marshal(
			final java.io.Writer out)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer) 

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during
	 * marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 */
	public void marshal(
			final org.xml.sax.ContentHandler handler)
	throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler) 

	/**
	 * Method removeTransFilterChoice.
	 * 
	 * @param vTransFilterChoice
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeTransFilterChoice(
			final TransFilterChoice vTransFilterChoice) {
		// Removes only the first element equal to the argument, so with duplicates later copies
		// stay in the list.
		boolean removed = _transFilterChoiceList.remove(vTransFilterChoice);
		return removed;
	} //-- boolean removeTransFilterChoice(TransFilterChoice) 

	/**
	 * Sets the value of field 'defaultPermission'. The field
	 * 'defaultPermission' has the following description: 默认访问权限
	 * 
	 * 
	 * @param defaultPermission the value of field
	 * 'defaultPermission'.
	 */
	public void setDefaultPermission(
			final com.soldenix.cdolib.servlet.xsd.transfilter.types.DefaultPermissionType defaultPermission) {
		this._defaultPermission = defaultPermission;
	} //-- void setDefaultPermission(DefaultPermissionType) 

	/**
	 * Sets the value of field 'localServiceURL'.
	 * 
	 * @param localServiceURL the value of field 'localServiceURL'
	 */
	public void setLocalServiceURL(
			final java.lang.String localServiceURL) {
		this._localServiceURL = localServiceURL;
	} //-- void setLocalServiceURL(java.lang.String) 

	/**
	 * Sets the value of field 'onRefused'. The field 'onRefused'
	 * has the following description: 被拒绝策略
	 * 
	 * @param onRefused the value of field 'onRefused'.
	 */
	public void setOnRefused(
			final OnRefused onRefused) {
		this._onRefused = onRefused;
	} //-- void setOnRefused(OnRefused) 

	/**
	 * Unlike the two-argument add, index must already exist (0..count-1); this replaces and never
	 * grows the list.
	 */
	public void setTransFilterChoice(
			final int index,
			final TransFilterChoice vTransFilterChoice)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if ((index < 0) || (index >= _transFilterChoiceList.size())) {
			throw new IndexOutOfBoundsException();
		}
		_transFilterChoiceList.set(index, vTransFilterChoice);
	} //-- void setTransFilterChoice(int, TransFilterChoice) 

	/**
	 * Clears first, so a null array throws NullPointerException after the old choices are already
	 * gone.
	 */
	public void setTransFilterChoice(
			final TransFilterChoice[] transFilterChoiceArray) {
		//-- copy array
		_transFilterChoiceList.clear();

		// Elements are copied one by one into the list; null entries are kept as they are.
		for (int i = 0; i < transFilterChoiceArray.length; i++) {
			_transFilterChoiceList.add(transFilterChoiceArray[i]);
		}
	} //-- void setTransFilterChoice(TransFilterChoice[]) 

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * com.soldenix.cdolib.servlet.xsd.transfilter.TransFilter
	 */
	public static TransFilter unmarshal(
			final java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (TransFilter) Unmarshaller.unmarshal(TransFilter.class, reader);
	} //-- TransFilter unmarshal(java.io.Reader) 

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate(
	) throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} //-- void validate() 


	/**
	 * Any unmarshal or validation failure propagates to the caller; the reader is closed in every
	 * case.
	 */
	public static TransFilter fromXML(String strXML)
	throws Exception {
		StringReader reader = null;
		try {
			reader = new StringReader(strXML);
			return unmarshal(reader);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception ex) {
				}
			}
		}
	} //-- TransFilter fromXML(String)

	/**
	 * Returns null on any marshalling failure instead of throwing, so callers must check the
	 * result.
	 */
	public String toXML() {
		StringWriter writer = null;
		try {
			writer = new StringWriter();
			// Marshalling failures, including invalid content, are swallowed by the catch below
			// and surface only as the null return.
			Marshaller.marshal(this, writer);
			String strXML = writer.toString();
			return strXML;
		} catch (Exception ex) {
		} finally {
			try {
				writer.close();
			} catch (Exception ex1) {
			}
		}
		// Reached only when marshalling threw.
		return null;
	} //-- String toXML()

}
