/*
 * Holds one transaction of a Mongo service: its name, database id, ordered item groups, Return and
 * OnException. Item groups are appended by addCommandTransChoice and read by index, copied to an
 * array, or counted; CommandTransDescriptor fills them with no wrapper element.
 */
package com.soldenix.cdolib.database.mongodb;

import java.util.ArrayList;

/**
 * A transaction of a MongoService: its items (Command, If, For, SetVar, HandleTrans, Log) run in
 * order against database DBId; then Return fills the response. OnException answers a failure.
 */
@SuppressWarnings("serial")
public class CommandTrans implements java.io.Serializable {
	private String _transName;
	private String _DBId;
	private Return _return;
	private OnException _onException;
	/**
	 * Starts empty, so a transaction with no items gives a zero-length array and a count of 0.
	 */
	private ArrayList<CommandTransChoice> _commandTransChoiceList = new ArrayList<CommandTransChoice>();

	public String getTransName() {
		return this._transName;
	}

	public void setTransName(String transName) {
		this._transName = transName;
	}

	public String getDBId() {
		return this._DBId;
	}

	public void setDBId(String DBId) {
		this._DBId = DBId;
	}

	public Return getReturn() {
		return this._return;
	}

	public void setReturn(Return _return) {
		this._return = _return;
	}

	public OnException getOnException() {
		return this._onException;
	}

	public void setOnException(OnException onException) {
		this._onException = onException;
	}

	public void addCommandTransChoice(CommandTransChoice vCommandTransChoice) {
		_commandTransChoiceList.add(vCommandTransChoice);
	}

	/**
	 * Index must lie from 0 to getCommandTransChoiceCount() minus 1, or ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public CommandTransChoice getCommandTransChoice(int index) {
		return _commandTransChoiceList.get(index);
	}

	public CommandTransChoice[] getCommandTransChoice() {
		return _commandTransChoiceList.toArray(new CommandTransChoice[_commandTransChoiceList.size()]);
	}

	public int getCommandTransChoiceCount() {
		return _commandTransChoiceList.size();
	}
}
