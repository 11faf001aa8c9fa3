package com.soldenix.cdolib.database.mongodb;

/**
 * The block run when the condition of an If does not hold.
 */
@SuppressWarnings("serial")
public class Else extends com.soldenix.cdolib.database.mongodb.BlockType implements java.io.Serializable {
}
