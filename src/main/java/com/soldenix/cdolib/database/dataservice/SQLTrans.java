/*
 * Holds the settings of one SQL transaction as a serializable bean: scalar settings, an ordered
 * list of statement groups filled through addSQLTransChoice, and the Return and OnException parts.
 * getSQLTransChoice returns a new array each call, so changing that array leaves the transaction
 * unchanged. The dataService field is transient, so Java serialization drops it and setDataService
 * must be called again after the object is read back.
 */
package com.soldenix.cdolib.database.dataservice;

import java.util.ArrayList;

import com.soldenix.cdolib.database.dataservice.types.SQLTransTransFlagType;

/**
 * 一个SQL事务:名称、所在的数据组及大表组、是否在数据库事务中执行(transFlag 1)、依次执行的语句,
 * 成功时的Return与异常时的OnException
 */
public class SQLTrans implements java.io.Serializable {
	private String _transName;
	private String _dataGroupId;
	private String _bigTableGroupId;
	/**
	 * Null until set; SQLTransTransFlagType has only the values 0 and 1, and its fromValue throws
	 * IllegalArgumentException on any other string.
	 */
	private SQLTransTransFlagType _transFlag;
	/**
	 * Kept in insertion order and starts empty, so getSQLTransChoice returns a zero-length array,
	 * not null, when nothing was added.
	 */
	private ArrayList<SQLTransChoice> _SQLTransChoiceList = new ArrayList<SQLTransChoice>();
	private Return _return;
	private OnException _onException;
	// 运行时:本事务所属的数据服务,不在XML中
	private transient DataService dataService;

	public String getTransName() {
		return _transName;
	}

	public void setTransName(String transName) {
		this._transName = transName;
	}

	public String getDataGroupId() {
		return _dataGroupId;
	}

	public void setDataGroupId(String dataGroupId) {
		this._dataGroupId = dataGroupId;
	}

	public String getBigTableGroupId() {
		return _bigTableGroupId;
	}

	public void setBigTableGroupId(String bigTableGroupId) {
		this._bigTableGroupId = bigTableGroupId;
	}

	public SQLTransTransFlagType getTransFlag() {
		return _transFlag;
	}

	public void setTransFlag(SQLTransTransFlagType transFlag) {
		this._transFlag = transFlag;
	}

	public void addSQLTransChoice(SQLTransChoice vSQLTransChoice) {
		_SQLTransChoiceList.add(vSQLTransChoice);
	}

	public SQLTransChoice[] getSQLTransChoice() {
		return _SQLTransChoiceList.toArray(new SQLTransChoice[_SQLTransChoiceList.size()]);
	}

	public Return getReturn() {
		return _return;
	}

	public void setReturn(Return vReturn) {
		this._return = vReturn;
	}

	public OnException getOnException() {
		return _onException;
	}

	public void setOnException(OnException onException) {
		this._onException = onException;
	}

	public DataService getDataService() {
		return dataService;
	}

	public void setDataService(DataService dataService) {
		this.dataService = dataService;
	}
}
