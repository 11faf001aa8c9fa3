package com.soldenix.cdolib.servicebus.schema;

/**
 * Class SockServiceClient.
 */
public class SockServiceClient implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private String _serverXXX;

	/**
	 * Each primitive field has a matching _has_ flag because an int cannot be null; the flag
	 * records whether the value was set explicitly.
	 */
	private int _serverPort;

	private boolean _has_serverPort;

	/**
	 * The default of 600 is returned by getDataTimeout even when hasDataTimeout is false.
	 */
	private int _dataTimeout = 600;

	private boolean _has_dataTimeout;

	/**
	 * The default of 2 is returned by getServerCount until setServerCount replaces it, while
	 * hasServerCount stays false.
	 */
	private int _serverCount = 2;

	private boolean _has_serverCount;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public SockServiceClient() {
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method deleteDataTimeout
	 */
	public void deleteDataTimeout() {
		// Clearing the flag leaves the stored value alone, so the getter still returns the last
		// value set or the default.
		this._has_dataTimeout = false;
	}

	/**
	 * Method deleteServerCount
	 */
	public void deleteServerCount() {
		this._has_serverCount = false;
	}

	/**
	 * Method deleteServerPort
	 */
	public void deleteServerPort() {
		this._has_serverPort = false;
	}

	/**
	 * Returns the value of field 'dataTimeout'.
	 * 
	 * @return the value of field 'dataTimeout'.
	 */
	public int getDataTimeout() {
		return this._dataTimeout;
	}

	/**
	 * Returns the value of field 'serverCount'.
	 * 
	 * @return the value of field 'serverCount'.
	 */
	public int getServerCount() {
		return this._serverCount;
	}

	/**
	 * Returns the value of field 'serverPort'.
	 * 
	 * @return the value of field 'serverPort'.
	 */
	public int getServerPort() {
		// Returns 0 until setServerPort is called; check hasServerPort to tell that apart from an
		// explicit 0.
		return this._serverPort;
	}

	/**
	 * Returns the value of field 'serverXXX'.
	 * 
	 * @return the value of field 'serverXXX'.
	 */
	public String getServerXXX() {
		// Has no presence flag; an unset value is null.
		return this._serverXXX;
	}

	/**
	 * Method hasDataTimeout
	 * 
	 * @return true if the field 'dataTimeout' has been set
	 */
	public boolean hasDataTimeout() {
		return this._has_dataTimeout;
	}

	/**
	 * Method hasServerCount
	 * 
	 * @return true if the field 'serverCount' has been set
	 */
	public boolean hasServerCount() {
		return this._has_serverCount;
	}

	/**
	 * Method hasServerPort
	 * 
	 * @return true if the field 'serverPort' has been set
	 */
	public boolean hasServerPort() {
		return this._has_serverPort;
	}

	/**
	 * Method isValid
	 */
	public boolean isValid() {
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
	 */
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {

		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {

		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'dataTimeout'.
	 * 
	 * @param dataTimeout
	 *            the value of field 'dataTimeout'.
	 */
	public void setDataTimeout(final int dataTimeout) {
		this._dataTimeout = dataTimeout;
		// The value is stored before the flag, so hasDataTimeout turns true only together with the
		// new value, for example 30 after setDataTimeout(30).
		this._has_dataTimeout = true;
	}

	/**
	 * Sets the value of field 'serverCount'.
	 * 
	 * @param serverCount
	 *            the value of field 'serverCount'.
	 */
	public void setServerCount(final int serverCount) {
		this._serverCount = serverCount;
		this._has_serverCount = true;
	}

	/**
	 * Sets the value of field 'serverPort'.
	 * 
	 * @param serverPort
	 *            the value of field 'serverPort'.
	 */
	public void setServerPort(final int serverPort) {
		this._serverPort = serverPort;
		this._has_serverPort = true;
	}

	/**
	 * Sets the value of field 'serverXXX'.
	 * 
	 * @param serverXXX
	 *            the value of field 'serverXXX'.
	 */
	public void setServerXXX(final String serverXXX) {
		// Stores any string, including null, and does no validation.
		this._serverXXX = serverXXX;
	}

	/**
	 * Method unmarshal
	 * 
	 * @param reader
	 */
	public static com.soldenix.cdolib.servicebus.schema.SockServiceClient unmarshal(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {

		return (com.soldenix.cdolib.servicebus.schema.SockServiceClient) org.exolab.castor.xml.Unmarshaller
				.unmarshal(com.soldenix.cdolib.servicebus.schema.SockServiceClient.class,
						reader);
	}

	/**
	 * Method validate
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {

		// Validation runs against the Castor descriptors for this class; isValid maps a
		// ValidationException from here to false.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
