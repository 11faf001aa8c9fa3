package com.soldenix.plugin.schema.triggerservice;

/**
 * A trans handled at once.
 */
public class HandleTrans extends Action implements java.io.Serializable
{
}
