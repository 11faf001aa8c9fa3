package com.soldenix.cdolib.database.solr.schema;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class Slaver.
 * 
 */
public class Slaver implements Serializable
{

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private Object _URI;

	/**
	 * No initializer, so this is 0 until set, and hasAliveCheckInterval() stays false.
	 */
	private int _aliveCheckInterval;

	/**
	 * keeps track of state for field: _aliveCheckInterval
	 */
	private boolean _has_aliveCheckInterval;

	
	/**
	 * Reads as 0 until set; check hasSocketTimeout() to tell an explicit 0 from unset.
	 */
	private int _socketTimeout = 0;

	/**
	 * keeps track of state for field: _socketTimeout
	 */
	private boolean _has_socketTimeout;
	
	
	private int _connectionTimeout = 0;

	/**
	 * keeps track of state for field: _connectionTimeout
	 */
	private boolean _has_connectionTimeout;
	
	
	// ----------/
	// - Methods -/
	// ----------/

	/**
	 * Method deleteAliveCheckInterval
	 * 
	 */
	public void deleteAliveCheckInterval()
	{
		// Only the flag is cleared; getAliveCheckInterval() still returns the last value set.
		this._has_aliveCheckInterval = false;
	}

	/**
	 * Method deleteConnectionTimeout
	 * 
	 */
	public void deleteConnectionTimeout()
	{
		this._has_connectionTimeout = false;
	}

	/**
	 * Method deleteSocketTimeout
	 * 
	 */
	public void deleteSocketTimeout()
	{
		this._has_socketTimeout = false;
	}
	
	/**
	 * Returns the value of field 'aliveCheckInterval'.
	 * 
	 * @return the value of field 'AliveCheckInterval'.
	 */
	public int getAliveCheckInterval()
	{
		return this._aliveCheckInterval;
	}
	
	/**
	 * Returns the value of field 'connectionTimeout'.
	 * 
	 * @return the value of field 'connectionTimeout'.
	 */
	public int getConnectionTimeout()
	{
		return this._connectionTimeout;
	}

	
	/**
	 * Returns the value of field 'socketTimeout'.
	 * 
	 * @return the value of field 'SocketTimeout'.
	 */
	public int getSocketTimeout()
	{
		return this._socketTimeout;
	}
	
	
	/**
	 * Returns the value of field 'URI'.
	 * 
	 * @return the value of field 'URI'.
	 */
	public Object getURI()
	{
		return this._URI;
	}

	/**
	 * Method hasAliveCheckInterval
	 * 
	 */
	public boolean hasAliveCheckInterval()
	{
		return this._has_aliveCheckInterval;
	}
	
	/**
	 * Method hasConnectionTimeout
	 * 
	 */
	public boolean hasConnectionTimeout()
	{
		return this._has_connectionTimeout;
	}


	/**
	 * Method hasSocketTimeout
	 * 
	 */
	public boolean hasSocketTimeout()
	{
		return this._has_socketTimeout;
	}

	/**
	 * Method isValid
	 * 
	 */
	public boolean isValid()
	{
		try
		{
			this.validate();
		}
		catch (ValidationException vex)
		{
			return false;
		}

		return true;
	}

	/**
	 * Method marshal
	 * 
	 * @param out
	 */
	public void marshal(Writer out) throws MarshalException, ValidationException
	{

		// Castor validates before writing and throws ValidationException if the object is invalid.
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException
	{

		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'aliveCheckInterval'.
	 * 
	 * @param aliveCheckInterval
	 *            the value of field 'aliveCheckInterval'.
	 */
	public void setAliveCheckInterval(int aliveCheckInterval)
	{
		this._aliveCheckInterval = aliveCheckInterval;
		// Any int, including 0 or negatives, marks the interval as present; no range is enforced
		// here.
		this._has_aliveCheckInterval = true;
	}
	
	/**
	 * Sets the value of field 'connectionTimeout'.
	 * 
	 * @param connectionTimeout
	 *            the value of field 'connectionTimeout'.
	 */
	public void setConnectionTimeout(int connectionTimeout)
	{
		this._connectionTimeout = connectionTimeout;
		this._has_connectionTimeout = true;
	}

	
	
	/**
	 * Sets the value of field 'socketTimeout'.
	 * 
	 * @param socketTimeout
	 *            the value of field 'socketTimeout'.
	 */
	public void setSocketTimeout(int socketTimeout)
	{
		this._socketTimeout = socketTimeout;
		this._has_socketTimeout = true;
	}

	/**
	 * Sets the value of field 'URI'.
	 * 
	 * @param URI
	 *            the value of field 'URI'.
	 */
	public void setURI(Object URI)
	{
		this._URI = URI;
	}

	/**
	 * Method unmarshal
	 * 
	 * @param reader
	 * @return Slaver
	 */
	public static Slaver unmarshal(Reader reader) throws MarshalException, ValidationException
	{
		// Unmarshalling can also throw ValidationException when the parsed content fails
		// validation.
		return (Slaver) Unmarshaller.unmarshal(Slaver.class, reader);
	}

	/**
	 * Method validate
	 * 
	 */
	public void validate() throws ValidationException
	{
		Validator validator = new Validator();
		validator.validate(this);
	}

}
