/*
 * Holds one log record: a numeric level, a type label, an optional strAt string, a creation time,
 * message text and an optional throwable. Every constructor sets the time from DateTime.now() as a
 * string when the object is created. The no-argument constructor defaults to level 0xFF and type
 * DEBUG with empty content.
 */
package com.soldenix.cdolib.ext;

import com.soldenix.cdolib.base.DateTime;

class LogData
{
	private int nLevel;
	private String strType;
	private String strAt;
	private String strTime;
	private String strContent;
	private Throwable throwable;

	public LogData()
	{
		nLevel = 0xFF;
		strType = "DEBUG";
		strAt = null;
		strTime = DateTime.now().toString();
		strContent = "";
		throwable = null;
	}
	public LogData(
			int nLevel,
			String strType)
	{
		this.nLevel = nLevel;
		this.strType = strType;
		this.strAt = null;
		this.strTime = DateTime.now().toString();
		this.strContent = "";
		this.throwable = null;
	}
	public LogData(
		int nLevel,
		String strType,
		String strContent)
	{
		this.nLevel = nLevel;
		this.strType = strType;
		this.strAt = null;
		this.strTime = DateTime.now().toString();
		this.strContent = strContent;
		this.throwable = null;
	}
	public LogData(
			int nLevel,
			String strType,
			String strAt,
			String strContent,
			Throwable throwable)
	{
		this.nLevel = nLevel;
		this.strType = strType;
		this.strAt = strAt;
		this.strTime = DateTime.now().toString();
		// A null content is replaced by the empty string here and in setContent; the
		// three-argument constructor stores its content as given.
		if (strContent == null)
        {
            strContent = "";
        }
		this.strContent = strContent;
		this.throwable = throwable;
	}
	public int getLevel()
	{
		return nLevel;
	}
	public void setLevel(int level)
	{
		nLevel = level;
	}
	public String getAt()
	{
		return strAt;
	}
	public void setAt(String strAt)
	{
		this.strAt = strAt;
	}
	public String getContent()
	{
		return strContent;
	}
	public void setContent(String strContent)
	{
		if (strContent == null)
        {
            strContent = "";
        }
		this.strContent = strContent;
	}
	public String getTime()
	{
		return strTime;
	}
	/**
	 * Replaces the creation timestamp with any string; no format is checked.
	 */
	public void setTime(String strTime)
	{
		this.strTime = strTime;
	}
	public String getType()
	{
		return strType;
	}
	public void setType(String strType)
	{
		this.strType = strType;
	}
	public Throwable getThrowable()
	{
		return throwable;
	}
	public void setThrowable(Throwable throwable)
	{
		this.throwable = throwable;
	}
}
