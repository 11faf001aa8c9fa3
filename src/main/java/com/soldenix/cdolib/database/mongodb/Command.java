package com.soldenix.cdolib.database.mongodb;

/**
 * A Mongo shell command such as db.user.find({...}); "#field#" in it is replaced by the request
 * field, and its result is stored in the field OutputId ("#out#"). EncryptFieldNames and
 * DecryptFieldNames ("a|b") name the fields kept AES-encrypted in the database.
 */
@SuppressWarnings("serial")
public class Command extends com.soldenix.cdolib.database.mongodb.CommandBlockType implements java.io.Serializable {
	/**
	 * Names the field that receives the command result. The command text itself comes from the
	 * inherited items.
	 */
	private String _outputId;
	/**
	 * Kept as one raw string; nothing here splits it on '|'.
	 */
	private String _encryptFieldNames;
	private String _decryptFieldNames;

	public String getOutputId() {
		return this._outputId;
	}

	public void setOutputId(String outputId) {
		this._outputId = outputId;
	}

	public String getEncryptFieldNames() {
		return this._encryptFieldNames;
	}

	public void setEncryptFieldNames(String encryptFieldNames) {
		this._encryptFieldNames = encryptFieldNames;
	}

	public String getDecryptFieldNames() {
		return this._decryptFieldNames;
	}

	public void setDecryptFieldNames(String decryptFieldNames) {
		this._decryptFieldNames = decryptFieldNames;
	}
}
