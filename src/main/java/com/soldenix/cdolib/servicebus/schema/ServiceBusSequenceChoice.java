/*
 * Holds one choice group for Castor XML binding: an ordered list of RemoteNode entries and a
 * single NodeList reference. Callers fill the list with the add and set methods and read it back
 * by index, as a fresh array or as an Enumeration. The whole object is then written to a Writer or
 * SAX handler with marshal, and unmarshal builds a new instance from a Reader. isValid runs the
 * same check as validate but returns a boolean instead of throwing.
 */
package com.soldenix.cdolib.servicebus.schema;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class ServiceBusSequenceChoice implements java.io.Serializable {


	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private ArrayList _remoteNodeList;


	/**
	 * Kept apart from the RemoteNode list and not created by the constructor, so it stays null
	 * until setNodeList or unmarshalling assigns it.
	 */
	private NodeList _nodeList;


	//----------------/
	//- Constructors -/
	//----------------/

	public ServiceBusSequenceChoice() {
		super();
		// Creating the list here lets every RemoteNode method run on a fresh object without null
		// checks.
		_remoteNodeList = new ArrayList();
	}


	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Method addRemoteNode
	 *
	 * @param vRemoteNode
	 * @exception java.lang.IndexOutOfBoundsException
	 */
	public void addRemoteNode(RemoteNode vRemoteNode)
			throws java.lang.IndexOutOfBoundsException {

		_remoteNodeList.add(vRemoteNode);
	}

	/**
	 * Method addRemoteNode
	 *
	 * @param index
	 * @param vRemoteNode
	 * @exception java.lang.IndexOutOfBoundsException
	 */
	public void addRemoteNode(int index, RemoteNode vRemoteNode)
			throws java.lang.IndexOutOfBoundsException {

		// ArrayList accepts 0 to size inclusive here: with 3 entries, index 3 appends and index 4
		// throws IndexOutOfBoundsException.
		_remoteNodeList.add(index, vRemoteNode);
	}

	/**
	 * Method clearRemoteNode
	 *
	 */
	public void clearRemoteNode() {
		_remoteNodeList.clear();
	}

	/**
	 * Method enumerateRemoteNode
	 *
	 */
	public java.util.Enumeration enumerateRemoteNode() {

		// Wraps the list's own iterator rather than a copy, so changing the list while walking it
		// makes the ArrayList iterator fail on the next element.
		return new org.exolab.castor.util.IteratorEnumeration(_remoteNodeList.iterator());
	}

	public NodeList getNodeList() {
		return _nodeList;
	}

	/**
	 * Method getRemoteNode
	 *
	 * @param index
	 * @exception java.lang.IndexOutOfBoundsException
	 */
	public RemoteNode getRemoteNode(int index)
			throws java.lang.IndexOutOfBoundsException {

		// Checked by hand so both -1 and size throw the same message-less exception: with 2
		// entries, only 0 and 1 succeed.
		if (index >= 0 && index < _remoteNodeList.size()) {
			return (RemoteNode) _remoteNodeList.get(index);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Method getRemoteNode

	 *
	 */
	public RemoteNode[] getRemoteNode() {
		int size = _remoteNodeList.size();
		// A new array is built on each call; an empty list gives a zero-length array, never null,
		// and the elements are the same objects held in the list.
		RemoteNode[] mArray = new RemoteNode[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (RemoteNode) _remoteNodeList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getRemoteNodeCount
	 *
	 */
	public int getRemoteNodeCount() {
		return _remoteNodeList.size();
	}

	/**
	 * Method isValid
	 *
	 */
	public boolean isValid() {
		// Converts validate's exception into false, so callers lose the reason for the failure.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal
	 *
	 * @param out
	 * @exception org.exolab.castor.xml.MarshalException
	 * @exception org.exolab.castor.xml.ValidationException
	 */
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {

		// Castor finds the mapping for this class by reflection and writes the whole object,
		// including the NodeList, to the Writer.
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal
	 *
	 * @param handler
	 * @exception java.io.IOException
	 * @exception org.exolab.castor.xml.MarshalException
	 * @exception org.exolab.castor.xml.ValidationException
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {

		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeRemoteNode
	 *
	 * @param vRemoteNode
	 */
	public boolean removeRemoteNode(RemoteNode vRemoteNode) {
		// Matches with equals and removes only the first match, so duplicates stay; returns false
		// when nothing matched.
		boolean removed = _remoteNodeList.remove(vRemoteNode);
		return removed;
	}

	public void setNodeList(NodeList nodeList) {
		_nodeList = nodeList;
	}

	/**
	 * Method setRemoteNode
	 *
	 * @param index
	 * @param vRemoteNode
	 * @exception java.lang.IndexOutOfBoundsException
	 */
	public void setRemoteNode(int index, RemoteNode vRemoteNode)
			throws java.lang.IndexOutOfBoundsException {

		if (index >= 0 && index < _remoteNodeList.size()) {
			// Replaces in place, so the size never changes; use addRemoteNode to grow the list.
			_remoteNodeList.set(index, vRemoteNode);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Method setRemoteNode
	 *
	 * @param remoteNodeArray
	 */
	public void setRemoteNode(RemoteNode[] remoteNodeArray) {

		// Clears before copying, so a null array throws NullPointerException with the list already
		// empty; null elements are copied as they are.
		_remoteNodeList.clear();

		for (int i = 0; i < remoteNodeArray.length; i++) {
			_remoteNodeList.add(remoteNodeArray[i]);
		}
	}

	/**
	 * Method unmarshal
	 *
	 * @param reader
	 * @exception org.exolab.castor.xml.MarshalException
	 * @exception org.exolab.castor.xml.ValidationException
	 */
	public static com.soldenix.cdolib.servicebus.schema.ServiceBusSequenceChoice unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {

		// The cast is needed because Castor's static unmarshal returns Object for the class it is
		// given.
		return (com.soldenix.cdolib.servicebus.schema.ServiceBusSequenceChoice) Unmarshaller.unmarshal(com.soldenix.cdolib.servicebus.schema.ServiceBusSequenceChoice.class, reader);
	}

	/**
	 * Method validate
	 *
	 * @exception org.exolab.castor.xml.ValidationException
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException {

		// A new Validator is made on each call and checks the whole object, throwing
		// ValidationException on the first rule that fails.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
