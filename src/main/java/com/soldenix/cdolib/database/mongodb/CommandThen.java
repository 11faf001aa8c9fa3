package com.soldenix.cdolib.database.mongodb;

/**
 * The command text used when the condition of a CommandIf holds.
 */
@SuppressWarnings("serial")
public class CommandThen extends com.soldenix.cdolib.database.mongodb.CommandBlockType implements java.io.Serializable {
}
