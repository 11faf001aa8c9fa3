/*
 * Castor XML binding with no properties of its own; it supplies marshal, unmarshal and validate to
 * the elements built on it.
 */
package com.soldenix.cdolib.database.dataservice;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Castor XML binding: the base of elements that name a collection (see Remove).
 */
public class CollectionNameType implements java.io.Serializable {
	/**
	 * Reports validity as a boolean by calling validate and turning a ValidationException into
	 * false; other exceptions still propagate.
	 */
	public boolean isValid() {
		try {
			validate();
			return true;
		} catch (ValidationException vex) {
			return false;
		}
	}

	public void marshal(java.io.Writer out) throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Castor builds the object with this class as the target, and the result is cast to it.
	 */
	public static CollectionNameType unmarshal(java.io.Reader reader) throws MarshalException, ValidationException {
		return (CollectionNameType) Unmarshaller.unmarshal(CollectionNameType.class, reader);
	}

	/**
	 * Delegates to a new Castor Validator, which checks the object against its class descriptor.
	 */
	public void validate() throws ValidationException {
		new Validator().validate(this);
	}
}
