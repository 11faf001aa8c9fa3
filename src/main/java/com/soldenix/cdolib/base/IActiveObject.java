package com.soldenix.cdolib.base;

/**
 * An object that runs between start() and stop().
 */
public interface IActiveObject
{
	/**
	 * A non-zero code means the object did not start.
	 */
	public Return start();

	public void stop();
}
