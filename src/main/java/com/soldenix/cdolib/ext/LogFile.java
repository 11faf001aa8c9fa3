/*
 * Writes leveled log entries to standard output and to a log file, through the shared instance
 * from Default() or through separately built instances. The public add methods drop entries whose
 * level number exceeds the threshold and build a LogData. In mode 0 the entry is printed at once
 * on the caller's thread; otherwise it is queued for threadProc, which runs on the thread that
 * setMode starts. print formats each entry as time, type and message, and moves the file into the
 * backup folder when it passes the size limit or the date changes. The queue has its own lock,
 * while print and the writer handling lock the instance.
 */
package com.soldenix.cdolib.ext;

import com.soldenix.cdolib.base.DateTime;
import com.soldenix.cdolib.base.ThreadExt;
import com.soldenix.cdolib.base.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.LinkedList;

public class LogFile extends ThreadExt
{
	/**
	 * Shared instance, made when the class loads; callers may still construct their own.
	 */
	static private LogFile logFile = new LogFile();
	static public LogFile Default()
	{
		return logFile;
	}
	public String getDir()
	{
		return m_strDir;
	}
	public void setDir(String strDir)
	{
		// Null or empty input is ignored, so the previous directory stays. Otherwise a trailing
		// slash is added, e.g. "logs" becomes "logs/", because print joins the directory and the
		// file name directly.
		if (strDir == null || strDir.length() == 0)
		{
			return;
		}

		if (strDir.charAt(strDir.length() - 1) == '/')
		{
			m_strDir = strDir;
		}
		else
		{
			m_strDir = strDir + '/';
		}
	}
	public String getLogName()
	{
		return m_strLogName;
	}
	public void setLogName(String strLogName)
	{
		m_strLogName = strLogName;
	}
	public String getBackupDir()
	{
		return m_strBackupDir;
	}
	public void setBackupDir(String strBackupDir)
	{
		// Same normalization as setDir, for the folder that rolled-over files are moved into.
		if (strBackupDir == null || strBackupDir.length() == 0)
		{
			return;
		}

		if (strBackupDir.charAt(strBackupDir.length() - 1) == '/')
		{
			m_strBackupDir = strBackupDir;
		}
		else
		{
			m_strBackupDir = strBackupDir + '/';
		}
	}
	public int getLogLevel()
	{
		return m_nLogLevel;
	}
	/**
	 * Lower numbers are more severe: FATAL 0, ERROR 10, WARNING 20, INFO 30, DEBUG 40, TIP 51. An
	 * entry passes only if its level is at most this value, so 20 keeps WARNING, ERROR and FATAL,
	 * and the default 0xFF keeps all.
	 */
	public void setLogLevel(int nLogLevel)
	{
		m_nLogLevel = nLogLevel;
	}

	public int getPrintFlag()
	{
		return m_nPrintFlag;
	}
	public void setPrintFlag(int nFlag)
	{
		m_nPrintFlag = nFlag;
	}

	public int getFileFlag()
	{
		return m_nFileFlag;
	}
	public void setFileFlag(int nFileFlag)
	{
		m_nFileFlag = nFileFlag;
	}

	public int getMaxFileSize()
	{
		return m_nMaxFileSize;
	}

	/**
	 * Rollover threshold in characters. It is compared with m_FileSize only before a write, so the
	 * file can exceed it by one entry.
	 */
	public void setMaxFileSize(int m_nMaxFileSize)
	{
		this.m_nMaxFileSize = m_nMaxFileSize;
	}

	/**
	 * Entries waiting for threadProc when the mode is nonzero; every access holds this list's own
	 * monitor.
	 */
	protected LinkedList<LogData>	m_LogDataList;
	/**
	 * Characters written since the file was opened or rolled. It starts at 0 even when the
	 * existing file already holds data.
	 */
	protected int					m_FileSize;
	/**
	 * Appended to backup names so that several rollovers on one day get distinct files; it is
	 * reset to 0 when the date changes.
	 */
	protected int					m_nSeqence;

	protected String				m_strDir;
	protected String				m_strLogName;
	protected String				m_strBackupDir;
	protected int					m_nLogLevel;
	protected int					m_nPrintFlag;// 0:Disable, 1:For System Out
	protected int					m_nFileFlag;	// 0:DIsable, 1:For File
	/**
	 * Date (yyyyMMdd) the current file belongs to; it stays empty until the first file write sets
	 * it.
	 */
	protected String				m_strPreviousDate;
	/**
	 * Opened lazily and set to null whenever it is closed, so a null value means the next file
	 * write reopens it.
	 */
	protected PrintWriter			m_fosPrintWriter;
	protected int m_nMaxFileSize;

	// 0: logs are printed directly, otherwise they are queued
	public int nMode = 0;

	public int getMode()
	{
		return nMode;
	}

	/**
	 * Leaving mode 0 calls start(), so threadProc writes the queued entries, and switching to 0
	 * calls stop(), which closes the open writer.
	 */
	public void setMode(int nMode)
	{
		if (this.nMode == nMode)
		{
			return;
		}
		if (nMode == 0)
		{
			stop();
		}
		else if (this.nMode == 0)
		{
			start();
		}
		this.nMode = nMode;
	}
	protected void addLog(LogData log)
	{
		if (nMode != 0)
		{
			synchronized(m_LogDataList)
			{
				m_LogDataList.add(log);
			}
		}
		else
		{
			print(log);
		}
	}
	/**
	 * Returns the oldest queued entry, or null when the queue is empty.
	 */
	protected LogData getLog()
	{
		synchronized(m_LogDataList)
		{
			if (m_LogDataList.size() > 0)
			{
				return m_LogDataList.removeFirst();
			}
		}
		return null;
	}
	/**
	 * Synchronized so that one entry's rollover, console output and file write do not interleave
	 * with another's.
	 */
	protected synchronized void print(LogData log)
	{
		// Checked again here, since the level can change between queueing and printing.
		if (log.getLevel() > m_nLogLevel)
		{
			return;
		}

		String strMsg = log.getContent();
		if (log.getAt() != null)
		{
			strMsg = log.getAt() + ":" + strMsg;
		}

		String strFile = m_strDir + m_strLogName + ".log";
		File file = null;
		// On the first file write, the date is taken from the existing file's last-modified time,
		// so a file left from another day is rolled over before anything is appended to it.
		if (m_strPreviousDate.length() == 0 && m_nFileFlag != 0)
		{
			try
			{
				file = new File(strFile);
				DateTime dtModifyTime = new DateTime(file.lastModified());
				m_strPreviousDate = dtModifyTime.toString("yyyyMMdd");
			}
			catch (Exception e)
			{

			}
		}

		String strCurDate = "";
		try
		{
			strCurDate = DateTime.now().toString("yyyyMMdd");
		}
		catch (Exception e)
		{

		}

		if (m_nFileFlag != 0)
		{
			// roll the file over when it grows too big or the day changes
			if (m_FileSize>m_nMaxFileSize || !strCurDate.equalsIgnoreCase(m_strPreviousDate))
			{
				try
				{
					synchronized(this)
					{
						if (m_fosPrintWriter != null)
						{
							m_fosPrintWriter.close();
						}
						m_fosPrintWriter = null;
					}
				}
				catch(Exception e)
				{

				}
				// The sequence is raised before the move, so the first backup of a day ends in 1.
				// With the defaults, a second rollover on the same day moves ./Output.log to
				// ./Backup/Output + previous date + 2.log.
				m_nSeqence++;
				Utility.moveFile(strFile, m_strBackupDir + m_strLogName + m_strPreviousDate + m_nSeqence +".log");
				m_FileSize = 0;

				// On a new day the stored date is updated and the numbering restarts, so that
				// day's first rollover uses 1 again.
				if (!strCurDate.equalsIgnoreCase(m_strPreviousDate))
				{
					m_strPreviousDate = strCurDate;
					m_nSeqence = 0;
				}
			}
		}
		try
		{
			StringBuilder strbData = new StringBuilder(1024);

			strbData.append(log.getTime());
			strbData.append(" ");
			strbData.append(log.getType());
			strbData.append(": ");
			strbData.append(strMsg);

			if (m_nPrintFlag != 0)
			{
				synchronized(this)
				{
					System.out.println(strbData.toString());
					if (log.getThrowable() != null)
					{
						log.getThrowable().printStackTrace();
					}
				}
			}
			if (m_nFileFlag != 0)
			{
				synchronized(this)
				{
					if (m_fosPrintWriter == null)
					{
						// Append mode keeps the existing content, and auto-flush pushes each
						// println to the file.
						m_fosPrintWriter = new PrintWriter(new FileOutputStream(strFile, true), true);
					}

					m_fosPrintWriter.println(strbData.toString());
					if (log.getThrowable() != null)
					{
						log.getThrowable().printStackTrace(m_fosPrintWriter);
					}
					// Only the formatted line's length is added; the line separator and any stack
					// trace are not counted.
					m_FileSize += strbData.length();
				}
			}
		}
		catch (Exception e)
		{
			// Failures opening or writing the file are reported on standard output, and the entry
			// is not written to the file.
			System.out.println("Add Log Error: " + e.toString());
		}
	}

	public void addLog(String strType, int nLevel, Object obj)
	{
		// The level is checked before LogData is built, so filtered entries cost no allocation and
		// no toString call.
		if (nLevel > m_nLogLevel)
		{
			return;
		}

		if(obj == null)
		{
			return;
		}
		LogData log = new LogData(nLevel, strType);

		String strLog = null;
		// Exceptions become the entry's throwable with null content; any other object is stored
		// through its toString.
		if (Utility.IsInstanceOf(obj, "java.lang.Exception"))
		{
			log.setThrowable((Exception)obj);
		}
		else
		{
			strLog = obj.toString();
		}

		log.setContent(strLog);

		addLog(log);
	}

	public void addLog(String strType, int nLevel, Class clazz, String strFunction, String strMsg)
	{
		if (nLevel > m_nLogLevel)
		{
			return;
		}
		LogData log = new LogData(nLevel, strType, strMsg);
		// The prefix is the class name plus the method, e.g. "com.x.Foo.run", and print shows it
		// as "com.x.Foo.run:message".
		log.setAt(clazz.getName() + "." + strFunction);
		addLog(log);
	}

	public void addLog(String strType, int nLevel, String strMsg, Throwable throwable)
	{
		if (nLevel > m_nLogLevel)
		{
			return;
		}
		LogData log = new LogData(nLevel, strType, strMsg);
		log.setThrowable(throwable);
		addLog(log);
	}

	// DEBUG INFO WARNING ERROR FATAL
	public void addDebug(Object objLog)
	{
		addLog("DEBUG", 40, objLog);
	}
	public void addDebug(Class clazz, String strFunction, String strMsg)
	{
		addLog("DEBUG", 40, clazz, strFunction, strMsg);
	}
	/**
	 * This overload uses level 50, so a threshold of 40 drops it while the other DEBUG methods
	 * still pass.
	 */
	public void addDebug(String strTitle, Throwable throwable)
	{
		addLog("DEBUG", 50, strTitle, throwable);
	}

	public void addTip(Object objLog)
	{
		// TIP uses 51, the highest level here, so it is the first to be dropped when the threshold
		// is lowered.
		addLog("TIP", 51, objLog);
	}
	public void addTip(Class clazz, String strFunction, String strMsg)
	{
		addLog("TIP", 51, clazz, strFunction, strMsg);
	}
	public void addTip(String strTitle, Throwable throwable)
	{
		addLog("TIP", 51, strTitle, throwable);
	}

	public void addInfo(Object objLog)
	{
		addLog("INFO", 30, objLog);
	}
	public void addInfo(Class clazz, String strFunction, String strMsg)
	{
		addLog("INFO", 30, clazz, strFunction, strMsg);
	}
	public void addInfo(String strTitle, Throwable throwable)
	{
		addLog("INFO", 30, strTitle, throwable);
	}

	public void addWarning(Object objLog)
	{
		addLog("WARNING", 20, objLog);
	}
	public void addWarning(Class clazz, String strFunction, String strMsg)
	{
		addLog("WARNING", 20, clazz, strFunction, strMsg);
	}
	public void addWarning(String strTitle, Throwable throwable)
	{
		addLog("WARNING", 20, strTitle, throwable);
	}

	public void addError(Object objLog)
	{
		addLog("ERROR", 10, objLog);
	}
	public void addError(Class clazz, String strFunction, String strMsg)
	{
		addLog("ERROR", 10, clazz, strFunction, strMsg);
	}
	public void addError(String strTitle, Throwable throwable)
	{
		addLog("ERROR", 10, strTitle, throwable);
	}

	public void addFatal(Object objLog)
	{
		addLog("FATAL", 0, objLog);
	}
	public void addFatal(Class clazz, String strFunction, String strMsg)
	{
		addLog("FATAL", 0, clazz, strFunction, strMsg);
	}
	public void addFatal(String strMsg, Throwable throwable)
	{
		addLog("FATAL", 0, strMsg, throwable);
	}

	protected void threadProc()
	{
		// Writes at most one entry per 5 ms pass, so a backlog drains slowly; once stopped, it
		// writes what is still queued before it ends.
		LogData log;
		while (!abCanExit.get())
		{
			if ((log = getLog()) != null)
			{
				print(log);
			}
			sleep(5);
		}
		while ((log = getLog()) != null)
		{
			print(log);
		}
	}

	/**
	 * The writer is closed and set to null; the next write in direct mode reopens it. Not
	 * synchronized: the writer thread it waits for takes the lock to print what is queued.
	 */
	public void stop()
	{
		super.stop();
		if (m_fosPrintWriter == null)
		{
			return;
		}

		try
		{
			synchronized(this)
			{
				m_fosPrintWriter.close();
			}
			m_fosPrintWriter = null;
		}
		catch (Exception e)
		{

		}
	}
	/**
	 * Defaults: entries go to ./Output.log with backups under ./Backup/, console and file output
	 * are both on, every level passes, rollover happens past 1000000 characters, and printing is
	 * direct.
	 */
	public LogFile()
	{
		m_LogDataList = new LinkedList<LogData>();

		m_strPreviousDate = "";
		m_fosPrintWriter = null;

		m_strDir = "./";
		m_strLogName = "Output";
		m_strBackupDir = "./Backup/";
		m_nLogLevel = 0xFF;
		m_nPrintFlag = 1;
		m_nFileFlag = 1;

		m_FileSize = 0;
		m_nSeqence = 0;
		m_nMaxFileSize = 1000000;
		nMode = 0;
	}
}
