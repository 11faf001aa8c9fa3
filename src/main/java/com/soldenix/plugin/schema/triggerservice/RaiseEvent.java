package com.soldenix.plugin.schema.triggerservice;

/**
 * An event queued on the bus to run after delayMS milliseconds.
 */
public class RaiseEvent extends Action implements java.io.Serializable
{
	/**
	 * Defaults to 0 when never set. Counted in milliseconds.
	 */
	private int _delayMS;

	public int getDelayMS()
	{
		return _delayMS;
	}

	public void setDelayMS(int delayMS)
	{
		_delayMS = delayMS;
	}
}
