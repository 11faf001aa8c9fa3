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
 * Class Master.
 * 
 */

public class Master implements Serializable
{


	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private Object _URI;

	/**
	 * The value is only meaningful while _has_connectionTimeout is true; a fresh instance reports
	 * 0 with the flag false.
	 */
	private int _connectionTimeout = 0;

	/**
	 * keeps track of state for field: _connectionTimeout
	 */
	private boolean _has_connectionTimeout;

	private int _socketTimeout = 0;

	/**
	 * keeps track of state for field: _socketTimeout
	 */
	private boolean _has_socketTimeout;

	/**
	 * Starts at -1 rather than 0, so getCommitWithinMs() returns -1 until a value is set, and
	 * still after deleteCommitWithinMs().
	 */
	private int _commitWithinMs = -1;

	/**
	 * keeps track of state for field: _commitWithinMs
	 */
	private boolean _has_commitWithinMs;



	// ----------/
	// - Methods -/
	// ----------/

	/**
	 * Method deleteCommitWithinMs
	 * 
	 */
	public void deleteCommitWithinMs()
	{
		// Clears only the presence flag; the stored number is kept and getCommitWithinMs() keeps
		// returning it.
		this._has_commitWithinMs = false;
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
	 * Returns the value of field 'commitWithinMs'.
	 * 
	 * @return the value of field 'CommitWithinMs'.
	 */
	public int getCommitWithinMs()
	{
		return this._commitWithinMs;
	}

	/**
	 * Returns the value of field 'connectionTimeout'.
	 * 
	 * @return the value of field 'ConnectionTimeout'.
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
	 * Method hasCommitWithinMs
	 * 
	 */
	public boolean hasCommitWithinMs()
	{
		return this._has_commitWithinMs;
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
			// isValid reports validation failure as false instead of throwing; use validate() to
			// see why it failed.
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

		// Castor marshalling validates first and throws ValidationException on an invalid object,
		// so nothing should be assumed written then.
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
	 * Sets the value of field 'commitWithinMs'.
	 * 
	 * @param commitWithinMs
	 *            the value of field 'commitWithinMs'.
	 */
	public void setCommitWithinMs(int commitWithinMs)
	{
		this._commitWithinMs = commitWithinMs;
		// Setting the flag is what makes hasCommitWithinMs() true, so any value, even -1 or 0,
		// counts as explicitly set.
		this._has_commitWithinMs = true;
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
	 * @return Master
	 */
	public static Master unmarshal(Reader reader) throws MarshalException, ValidationException
	{
		// Castor builds the instance from XML; the cast holds because Master.class is the
		// requested type.
		return (Master) Unmarshaller.unmarshal(Master.class, reader);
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
