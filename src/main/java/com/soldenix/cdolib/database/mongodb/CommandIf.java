/*
 * Holds a comparison, Value1 Operator Value2 read as Type, and the two command texts to choose
 * between. CommandThen and CommandElse extend CommandBlockType, so each holds its own ordered item
 * list. Either one stays null when its element is absent from the XML.
 */
package com.soldenix.cdolib.database.mongodb;

import com.soldenix.cdolib.database.mongodb.types.OperatorType;
import com.soldenix.cdolib.database.mongodb.types.ValueType;

/**
 * Chooses command text as If chooses a block.
 */
@SuppressWarnings("serial")
public class CommandIf implements java.io.Serializable {
	/**
	 * Stored as strings so each can be literal text or a "#field#" reference; Type says how the
	 * two values are compared and Operator says which comparison applies.
	 */
	private String _value1;
	private OperatorType _operator;
	private String _value2;
	private ValueType _type;
	private CommandThen _commandThen;
	private CommandElse _commandElse;

	public String getValue1() {
		return this._value1;
	}

	public void setValue1(String value1) {
		this._value1 = value1;
	}

	public OperatorType getOperator() {
		return this._operator;
	}

	public void setOperator(OperatorType operator) {
		this._operator = operator;
	}

	public String getValue2() {
		return this._value2;
	}

	public void setValue2(String value2) {
		this._value2 = value2;
	}

	public ValueType getType() {
		return this._type;
	}

	public void setType(ValueType type) {
		this._type = type;
	}

	public CommandThen getCommandThen() {
		return this._commandThen;
	}

	public void setCommandThen(CommandThen commandThen) {
		this._commandThen = commandThen;
	}

	public CommandElse getCommandElse() {
		return this._commandElse;
	}

	public void setCommandElse(CommandElse commandElse) {
		this._commandElse = commandElse;
	}
}
