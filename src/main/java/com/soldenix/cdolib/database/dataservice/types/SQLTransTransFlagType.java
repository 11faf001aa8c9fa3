package com.soldenix.cdolib.database.dataservice.types;

/**
 * SQL事务的标志:0 语句各自提交,1 全部语句在一个数据库事务中
 */
public enum SQLTransTransFlagType {
	VALUE_0("0"), VALUE_1("1");

	private final String value;

	private SQLTransTransFlagType(String value) {
		this.value = value;
	}

	public String toString() {
		return value;
	}

	// Castor reads the XML value through this method
	public static SQLTransTransFlagType fromValue(String value) {
		// Compares the exact string, so " 1" or any other value throws IllegalArgumentException
		// naming that value.
		for (SQLTransTransFlagType type : values()) {
			if (type.value.equals(value))
				return type;
		}
		throw new IllegalArgumentException(value);
	}
}
