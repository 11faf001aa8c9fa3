/*
 * Binds Log to the name "Log", with attributes Level and Text only.
 */
package com.soldenix.cdolib.database.mongodb;

import com.soldenix.cdolib.database.mongodb.types.LevelType;

public class LogDescriptor extends BeanDescriptor {
	public LogDescriptor() {
		super(Log.class, "Log");
		attribute("Level");
		attribute("Text");
	}
}
