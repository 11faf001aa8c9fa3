package com.soldenix.plugin.schema.timerengine;

/**
 * An inclusive range of a period part, from..to.
 */
public class Between implements java.io.Serializable
{
	/**
	 * Both default to 0, and nothing checks that from is not above to.
	 */
	private int _from;
	private int _to;

	public int getFrom()
	{
		return _from;
	}

	public void setFrom(int from)
	{
		_from = from;
	}

	public int getTo()
	{
		return _to;
	}

	public void setTo(int to)
	{
		_to = to;
	}
}
