package com.soldenix.plugin.schema.timerengine;

/**
 * A date range, "yyyy-MM-dd" with an optional " HH:mm[:ss]".
 */
public class Date implements java.io.Serializable
{
	/**
	 * Kept as raw strings; the format is not parsed or checked here.
	 */
	private String _from;
	private String _to;

	public String getFrom()
	{
		return _from;
	}

	public void setFrom(String from)
	{
		_from = from;
	}

	public String getTo()
	{
		return _to;
	}

	public void setTo(String to)
	{
		_to = to;
	}
}
