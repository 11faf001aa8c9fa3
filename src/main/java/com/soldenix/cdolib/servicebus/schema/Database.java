package com.soldenix.cdolib.servicebus.schema;

/**
 * A database of a data group: its JDBC URL, user and password.
 */
public class Database implements java.io.Serializable {
	/**
	 * No defaults: url, user name and password stay null unless the XML sets them.
	 */
	private String _url;
	private String _userName;
	private String _password;

	public String getUrl() {
		return _url;
	}

	public void setUrl(String url) {
		this._url = url;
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
}
