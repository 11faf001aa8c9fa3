package com.soldenix.cdolib.base;

/**
 * An object that the bus creates for a plugin and hands its references to.
 */
public interface IServiceObject {
}
