package com.soldenix.plugin.schema.triggerservice;

/**
 * An event handled at once.
 */
public class HandleEvent extends Action implements java.io.Serializable
{
}
