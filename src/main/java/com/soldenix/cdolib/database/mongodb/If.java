/*
 * Holds a comparison and the Then and Else blocks to choose between; both extend BlockType, so
 * each is an ordered item list. Either block stays null when its element is absent from the XML.
 */
package com.soldenix.cdolib.database.mongodb;

import com.soldenix.cdolib.database.mongodb.types.OperatorType;
import com.soldenix.cdolib.database.mongodb.types.ValueType;

/**
 * Runs Then when Value1 Operator Value2 holds for values of Type ("#field#" or literal text), else
 * Else.
 */
@SuppressWarnings("serial")
public class If implements java.io.Serializable {
	/**
	 * Stored as strings so each can be literal text or a "#field#" reference; Type says how the
	 * two values are compared and Operator says which comparison applies.
	 */
	private String _value1;
	private OperatorType _operator;
	private String _value2;
	private ValueType _type;
	private Then _then;
	private Else _else;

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

	public Then getThen() {
		return this._then;
	}

	public void setThen(Then then) {
		this._then = then;
	}

	public Else getElse() {
		return this._else;
	}

	public void setElse(Else _else) {
		this._else = _else;
	}
}
