/*
 * Holds one block item as eight slots, one per item kind, each with its own getter and setter.
 * BlockTypeItemDescriptor declares these slots as a choice, so unmarshalling one child element
 * fills one slot; code that runs a block has to check which getter returns non-null. Setting one
 * slot leaves the others as they were.
 */
package com.soldenix.cdolib.database.mongodb;

/**
 * One item of a block; exactly one of its fields is set.
 */
@SuppressWarnings("serial")
public class BlockTypeItem implements java.io.Serializable {
	private Command _command;
	private SetVar _setVar;
	/**
	 * Named with a leading underscore because if is a Java keyword; the same holds for the for,
	 * return and break parameters below.
	 */
	private If _if;
	private For _for;
	private Return _return;
	private Break _break;
	private HandleTrans _handleTrans;
	private Log _log;

	public Command getCommand() {
		return this._command;
	}

	public void setCommand(Command command) {
		this._command = command;
	}

	public SetVar getSetVar() {
		return this._setVar;
	}

	public void setSetVar(SetVar setVar) {
		this._setVar = setVar;
	}

	public If getIf() {
		return this._if;
	}

	public void setIf(If _if) {
		this._if = _if;
	}

	public For getFor() {
		return this._for;
	}

	public void setFor(For _for) {
		this._for = _for;
	}

	public Return getReturn() {
		return this._return;
	}

	public void setReturn(Return _return) {
		this._return = _return;
	}

	public Break getBreak() {
		return this._break;
	}

	public void setBreak(Break _break) {
		this._break = _break;
	}

	public HandleTrans getHandleTrans() {
		return this._handleTrans;
	}

	public void setHandleTrans(HandleTrans handleTrans) {
		this._handleTrans = handleTrans;
	}

	public Log getLog() {
		return this._log;
	}

	public void setLog(Log log) {
		this._log = log;
	}
}
