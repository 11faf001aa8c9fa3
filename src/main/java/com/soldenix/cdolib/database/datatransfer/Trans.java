/*
 * Groups the parts of one data transfer: a name, the CheckToDo asked before each record, the
 * DataToDelete selection, and the Connection between source and target. Each part is a separate
 * bean set through its own setter and is null until set.
 */
package com.soldenix.cdolib.database.datatransfer;

/**
 * 一项数据搬移:名称、逐条搬移前询问的checkToDo、源表及条件、源与目标
 */
public class Trans implements java.io.Serializable {
	private String _name;
	private CheckToDo _checkToDo;
	private DataToDelete _dataToDelete;
	private Connection _connection;

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public CheckToDo getCheckToDo() {
		return _checkToDo;
	}

	public void setCheckToDo(CheckToDo checkToDo) {
		this._checkToDo = checkToDo;
	}

	public DataToDelete getDataToDelete() {
		return _dataToDelete;
	}

	public void setDataToDelete(DataToDelete dataToDelete) {
		this._dataToDelete = dataToDelete;
	}

	public Connection getConnection() {
		return _connection;
	}

	public void setConnection(Connection connection) {
		this._connection = connection;
	}
}
