package com.soldenix.cdolib.database.datatransfer;

import com.soldenix.cdolib.database.dataservice.BigTableGroup;

/**
 * Class DataTransfer.
 */
public class DataTransfer implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * datagroup Id
	 */
	private String _dataGroupId = "";

	private java.util.ArrayList _bigTableGroupList;

	private Timer_xml _timer_xml;

	private java.util.ArrayList _transList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public DataTransfer() {
		super();
		setDataGroupId("");
		this._bigTableGroupList = new java.util.ArrayList();
		this._transList = new java.util.ArrayList();
	}
	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vBigTableGroup
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addBigTableGroup(final BigTableGroup vBigTableGroup)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end; the list is untyped, so nothing checks the element type until a
		// getter casts it.
		this._bigTableGroupList.add(vBigTableGroup);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vBigTableGroup
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addBigTableGroup(final int index,
			final BigTableGroup vBigTableGroup)
			throws java.lang.IndexOutOfBoundsException {
		// Delegates to ArrayList.add(int, Object), which accepts index == size (append) and throws
		// IndexOutOfBoundsException for anything outside 0..size.
		this._bigTableGroupList.add(index, vBigTableGroup);
	}

	/**
	 * 
	 * 
	 * @param vTrans
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addTrans(final Trans vTrans)
			throws java.lang.IndexOutOfBoundsException {
		this._transList.add(vTrans);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vTrans
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addTrans(final int index, final Trans vTrans)
			throws java.lang.IndexOutOfBoundsException {
		this._transList.add(index, vTrans);
	}

	/**
	 * Method clearBigTableGroup.
	 */
	public void clearBigTableGroup() {
		this._bigTableGroupList.clear();
	}

	/**
	 * Method clearTrans.
	 */
	public void clearTrans() {
		this._transList.clear();
	}

	/**
	 * Method enumerateBigTableGroup.
	 * 
	 * @return an Enumeration over all possible elements of this collection
	 */
	public java.util.Enumeration enumerateBigTableGroup() {
		// The enumeration wraps a live iterator, so changing the list while enumerating can make
		// the next call throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(this._bigTableGroupList
				.iterator());
	}

	/**
	 * Method enumerateTrans.
	 * 
	 * @return an Enumeration over all possible elements of this collection
	 */
	public java.util.Enumeration enumerateTrans() {
		return new org.exolab.castor.util.IteratorEnumeration(this._transList
				.iterator());
	}

	/**
	 * Method getBigTableGroup.
	 * 
	 * @param index
	 * @return BigTableGroup
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public BigTableGroup getBigTableGroup(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._bigTableGroupList.size()) {
			// Checked here so callers get the exception before the cast below; with 3 groups,
			// valid indexes are 0..2.
			throw new IndexOutOfBoundsException();
		}

		return (BigTableGroup) _bigTableGroupList.get(index);
	}

	/**
	 * Method getBigTableGroup.Returns the contents of the collection in an
	 * Array.
	 * 
	 * @return this collection as an Array
	 */
	public BigTableGroup[] getBigTableGroup() {
		// Builds a new array each call; changing the array does not change the list, but the
		// elements are the same objects.
		BigTableGroup[] mArray = new BigTableGroup[this._bigTableGroupList.size()];
		for (int index = 0; index < mArray.length; index++) {
			mArray[index] = (BigTableGroup) this._bigTableGroupList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getBigTableGroupCount.
	 * 
	 * @return the size of this collection
	 */
	public int getBigTableGroupCount() {
		return this._bigTableGroupList.size();
	}

	/**
	 * Returns the value of field 'dataGroupId'. The field 'dataGroupId' has the
	 * following description: datagroup Id
	 * 
	 * @return the value of field 'DataGroupId'.
	 */
	public String getDataGroupId() {
		return this._dataGroupId;
	}

	/**
	 * Returns the value of field 'timer_xml'.
	 * 
	 * @return the value of field 'Timer_xml'.
	 */
	public Timer_xml getTimer_xml() {
		return this._timer_xml;
	}

	/**
	 * Method getTrans.
	 * 
	 * @param index
	 * @return Trans
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public Trans getTrans(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._transList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (Trans) _transList.get(index);
	}

	/**
	 * Method getTrans.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public Trans[] getTrans() {
		Trans[] mArray = new Trans[this._transList.size()];
		for (int index = 0; index < mArray.length; index++) {
			mArray[index] = (Trans) this._transList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getTransCount.
	 * 
	 * @return the size of this collection
	 */
	public int getTransCount() {
		return this._transList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Any ValidationException becomes false; the cause is dropped, so call validate()
			// directly when the reason is needed.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor marshals this object's fields, so renaming a field or accessor can change the XML
		// it writes.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeBigTableGroup.
	 * 
	 * @param vBigTableGroup
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeBigTableGroup(final BigTableGroup vBigTableGroup) {
		// Removes only the first element equal to the argument; duplicates added earlier stay in
		// the list.
		boolean removed = _bigTableGroupList.remove(vBigTableGroup);
		return removed;
	}

	/**
	 * Method removeTrans.
	 * 
	 * @param vTrans
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeTrans(final Trans vTrans) {
		boolean removed = _transList.remove(vTrans);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vBigTableGroup
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setBigTableGroup(final int index,
			final BigTableGroup vBigTableGroup)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._bigTableGroupList.size()) {
			// Unlike add, set rejects index == size, so it can replace an element but never append
			// one.
			throw new IndexOutOfBoundsException();
		}

		this._bigTableGroupList.set(index, vBigTableGroup);
	}

	/**
	 * 
	 * 
	 * @param bigTableGroupArray
	 */
	public void setBigTableGroup(final BigTableGroup[] bigTableGroupArray) {
		// -- copy array
		_bigTableGroupList.clear();

		// The list is cleared first, so a null array throws NullPointerException after the old
		// contents are gone; an empty array leaves the list empty.
		for (int i = 0; i < bigTableGroupArray.length; i++) {
			this._bigTableGroupList.add(bigTableGroupArray[i]);
		}
	}

	/**
	 * Sets the value of field 'dataGroupId'. The field 'dataGroupId' has the
	 * following description: datagroup Id
	 * 
	 * @param dataGroupId
	 *            the value of field 'dataGroupId'.
	 */
	public void setDataGroupId(final String dataGroupId) {
		// Accepts null even though the constructor sets "", and DataTransferService.init only
		// falls back to the bus default when this is null.
		this._dataGroupId = dataGroupId;
	}

	/**
	 * Sets the value of field 'timer_xml'.
	 * 
	 * @param timer_xml
	 *            the value of field 'timer_xml'.
	 */
	public void setTimer_xml(final Timer_xml timer_xml) {
		this._timer_xml = timer_xml;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vTrans
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setTrans(final int index, final Trans vTrans)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._transList.size()) {
			throw new IndexOutOfBoundsException();
		}

		this._transList.set(index, vTrans);
	}

	/**
	 * 
	 * 
	 * @param transArray
	 */
	public void setTrans(final Trans[] transArray) {
		// -- copy array
		_transList.clear();

		// Same clear-then-copy order as setBigTableGroup: a null array leaves the trans list
		// already emptied.
		for (int i = 0; i < transArray.length; i++) {
			this._transList.add(transArray[i]);
		}
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled DataTransfer
	 */
	public static com.soldenix.cdolib.database.datatransfer.DataTransfer unmarshal(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The class is resolved from the XML through Castor mapping; a malformed document throws
		// MarshalException rather than returning null.
		return (com.soldenix.cdolib.database.datatransfer.DataTransfer) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						com.soldenix.cdolib.database.datatransfer.DataTransfer.class,
						reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// Checks the object against the Castor descriptors; marshal() can throw the same
		// ValidationException.
		validator.validate(this);
	}
}
