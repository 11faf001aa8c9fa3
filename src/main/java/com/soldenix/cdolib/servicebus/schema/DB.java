/*
 * Holds one MongoDB entry of the bus configuration as a bean whose field initialisers supply the
 * values an XML entry leaves out, while DBDescriptor gives Castor its element and attribute names.
 * toXML and fromXML turn the bean into XML text and back, and each wraps any Castor failure in an
 * unchecked RuntimeException.
 */
package com.soldenix.cdolib.servicebus.schema;

import java.io.StringReader;
import java.io.StringWriter;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

import com.soldenix.cdolib.servicebus.schema.types.DBAuthMechanismType;
import com.soldenix.cdolib.servicebus.schema.types.DBReadReferenceType;

/**
 * A MongoDB the bus opens: its id, URI "mongo://host:port/db", login (the password and the
 * "key|iv" of encrypted fields may name an environment variable as "${NAME}") and connection
 * options (timeout in ms, 0 = none). With subDBCount n &gt; 0 it stands for n databases: the first
 * '#' of id and URI is replaced by 0..n-1.
 */
public class DB implements java.io.Serializable {
	private String _id;
	private String _URI;
	/**
	 * The login texts default to "" rather than null, so an entry without them reads as empty.
	 */
	private String _userName = "";
	private String _password = "";
	private String _keyIV = "";
	/**
	 * Read reference PRIMARY and auth mechanism VALUE_0 apply when the entry names neither.
	 */
	private DBReadReferenceType _readReference = DBReadReferenceType.PRIMARY;
	private DBAuthMechanismType _authMechanism = DBAuthMechanismType.VALUE_0;
	/**
	 * Twenty connections and keep-alive on apply unless the entry sets them.
	 */
	private int _connectionCount = 20;
	private boolean _keepAlive = true;
	/**
	 * Left at the int default 0 when the attribute is absent, which means no timeout.
	 */
	private int _timeout;
	/**
	 * This is 0 when absent, so the entry is a single database; for example, 3 with id "log#"
	 * stands for log0, log1 and log2.
	 */
	private int _subDBCount;

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		this._id = id;
	}

	public String getURI() {
		return _URI;
	}

	public void setURI(String URI) {
		this._URI = URI;
	}

	public String getUserName() {
		return _userName;
	}

	public void setUserName(String userName) {
		this._userName = userName;
	}

	public String getPassword() {
		return _password;
	}

	public void setPassword(String password) {
		this._password = password;
	}

	public String getKeyIV() {
		return _keyIV;
	}

	public void setKeyIV(String keyIV) {
		this._keyIV = keyIV;
	}

	public DBReadReferenceType getReadReference() {
		return _readReference;
	}

	public void setReadReference(DBReadReferenceType readReference) {
		this._readReference = readReference;
	}

	public DBAuthMechanismType getAuthMechanism() {
		return _authMechanism;
	}

	public void setAuthMechanism(DBAuthMechanismType authMechanism) {
		this._authMechanism = authMechanism;
	}

	public int getConnectionCount() {
		return _connectionCount;
	}

	public void setConnectionCount(int connectionCount) {
		this._connectionCount = connectionCount;
	}

	public boolean getKeepAlive() {
		return _keepAlive;
	}

	public void setKeepAlive(boolean keepAlive) {
		this._keepAlive = keepAlive;
	}

	public int getTimeout() {
		return _timeout;
	}

	public void setTimeout(int timeout) {
		this._timeout = timeout;
	}

	public int getSubDBCount() {
		return _subDBCount;
	}

	public void setSubDBCount(int subDBCount) {
		this._subDBCount = subDBCount;
	}

	/**
	 * Marshals this bean through Castor's static Marshaller into a StringWriter and returns the
	 * text; any marshalling error surfaces as a RuntimeException around its cause.
	 */
	public String toXML() {
		try {
			StringWriter writer = new StringWriter();
			Marshaller.marshal(this, writer);
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Unmarshals the whole text as a DB and casts the result; malformed XML, or a result that is
	 * not a DB, ends as a RuntimeException around the cause.
	 */
	public static DB fromXML(String strXML) {
		try {
			return (DB) Unmarshaller.unmarshal(DB.class, new StringReader(strXML));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
