package com.soldenix.cdolib.database.mongodb;

/**
 * The command text used when the condition of a CommandIf does not hold.
 */
@SuppressWarnings("serial")
public class CommandElse extends com.soldenix.cdolib.database.mongodb.CommandBlockType implements java.io.Serializable {
}
