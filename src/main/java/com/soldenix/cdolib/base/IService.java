package com.soldenix.cdolib.base;

/**
 * A service of the bus, as its trans, active and plugin objects see it.
 */
public interface IService {
}
