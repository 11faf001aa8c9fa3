/*
 * Writes log entries to the console and to a log file, either on the calling thread or, in a
 * non-zero mode, through a queue drained by this object's own thread. The add methods build a
 * LogData, drop it when its level number exceeds the configured level, and pass it to
 * addLog(LogData), which queues or prints it. print formats each entry, moves the file into the
 * backup directory when it grows past the size limit or the day changes, and appends through a
 * writer kept open between calls. A shared instance is reachable through Default().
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
	 * Shared instance created when the class loads; callers can still build their own.
	 */
	private static LogFile logFile = new LogFile();
	public static LogFile Default(){
		return logFile;
	}

    public String getDir()
    {
        return m_strDir;
    }

    /**
     * Null or empty input is ignored; a missing trailing slash is added so the path can be joined
     * directly with the file name, e.g. "logs" becomes "logs/".
     */
    public void setDir(String strDir)
    {
        if(strDir == null || strDir.length() == 0)
            return;
        if(strDir.charAt(strDir.length() - 1) == '/'){
            m_strDir = strDir;
        }else{
            m_strDir = strDir + '/';
        }
    }

    public String getLogName() {
        return m_strLogName;
    }

    public void setLogName(String strLogName) {
        this.m_strLogName = strLogName;
    }

    public String getBackupDir() {
        return m_strBackupDir;
    }

    /**
     * Same rule as setDir, because backup file names are built by plain concatenation.
     */
    public void setBackupDir(String strBackupDir)
    {
        if(strBackupDir == null || strBackupDir.length() == 0)
            return;
        if(strBackupDir.charAt(strBackupDir.length() - 1) == '/'){
            m_strBackupDir = strBackupDir;
        }else{
            m_strBackupDir = strBackupDir + '/';
        }
    }

    public int getLogLevel() {
        return m_nLogLevel;
    }

    public void setLogLevel(int nLogLevel) {
        this.m_nLogLevel = nLogLevel;
    }

    public int getPrintFlag() {
        return m_nPrintFlag;
    }

    public void setPrintFlag(int nFlag) {
        this.m_nPrintFlag = nFlag;
    }

    public int getFileFlag() {
        return m_nFileFlag;
    }

    public void setFileFlag(int nFileFlag) {
        this.m_nFileFlag = nFileFlag;
    }

    public int getMaxFileSize() {
        return m_nMaxFileSize;
    }

    public void setMaxFileSize(int m_nMaxFileSize) {
        this.m_nMaxFileSize = m_nMaxFileSize;
    }

	public int getMode(){
		return nMode;
	}

	/**
	 * A non-zero mode starts the draining thread and mode 0 stops it; passing the current mode
	 * does nothing, so start is never called twice for the same switch.
	 */
	public void setMode(int nMode)
	{
		if(this.nMode == nMode){//相同的模式
			return;
		}

		if(nMode != 0){//切换到多线性模式
			this.start();
		}else{//停止多线程模式
			this.stop();
		}

		this.nMode = nMode;
	}

	protected void addLog(LogData log)
	{
		// In threaded mode entries are only queued here and written later by threadProc; in mode 0
		// they are written on the caller's thread.
		if(nMode != 0){//如果是多线程模式
			synchronized(m_LogDataList){
				m_LogDataList.add(log);
			}
		}else{
			print(log);
		}
	}

	/**
	 * Returns the oldest queued entry, or null when the queue is empty.
	 */
	protected LogData getLog(){
		synchronized(m_LogDataList){
			if(m_LogDataList.size() > 0)
				return m_LogDataList.removeFirst();
			return null;
		}
	}

	protected synchronized void print(LogData log)
	{
		// Lower numbers are more severe; with level 20, FATAL 0, ERROR 10 and WARNING 20 pass
		// while INFO 30 is dropped. This check repeats because the level may change while an entry
		// waits in the queue.
		if(log.getLevel() > m_nLogLevel)
			return;
		String strMsg = log.getContent();
		if(log.getAt() != null)
			strMsg = log.getAt() + ":" + strMsg;
		String strFile = m_strDir + m_strLogName + ".log";

		File f = null;
		// On the first write with file output on, the previous date comes from the existing file's
		// modification time, so a file left from an earlier day is rolled over at once;
		// lastModified returns 0 for a missing file.
		if(m_strPreviousDate.length() == 0 &&
				m_nFileFlag != 0)
		{
			try{
				f = new File(strFile);
				DateTime dtModifyTime = new DateTime(f.lastModified());
				m_strPreviousDate = dtModifyTime.toString("yyyyMMdd");
			}catch(Exception e){
			}
		}


		//按照大小分卷
		String strCurDate = "";
		try{
			strCurDate = com.soldenix.cdolib.base.DateTime.now().toString("yyyyMMdd");
		}catch(Exception e){
		}
		// Rolls over when the written size passes the limit or the date has changed. The writer is
		// closed first so the file can be moved, and the sequence is raised before the move, so a
		// day's first backup is Output plus the date plus 1 under the default name. A new day then
		// resets the sequence to 0.
		if(m_nFileFlag != 0 && ( m_FileSize > m_nMaxFileSize || !strCurDate.equalsIgnoreCase(m_strPreviousDate))){
			try{
				synchronized(this){
					if(m_fosPrintWriter != null){
						m_fosPrintWriter.close();
					}
					m_fosPrintWriter = null;
				}
			}catch(Exception e){
			}
			m_nSeqence += 1;
			Utility.moveFile(strFile,  m_strBackupDir + m_strLogName + m_strPreviousDate + m_nSeqence + ".log");
			m_FileSize = 0;
			if(!strCurDate.equalsIgnoreCase(m_strPreviousDate)){
				m_strPreviousDate = strCurDate;
				m_nSeqence = 0;
			}
		}
		try
		{
			// Line format: time, a space, the type, ": ", then "at:" if present and the message.
			StringBuilder strbData = new StringBuilder(1024);
			strbData.append(log.getTime());
			strbData.append(" ");
			strbData.append(log.getType());
			strbData.append(": ");
			strbData.append(strMsg);

			// Console and file output are switched separately, so an entry can go to either, both
			// or neither.
			if(m_nPrintFlag != 0){
				synchronized(this){
					System.out.println(strbData.toString());
					if(log.getThrowable() != null){
						log.getThrowable().printStackTrace();
					}
				}
			}

			if(m_nFileFlag != 0)
			{
				synchronized(this)
				{
					if(m_fosPrintWriter == null){
						// The writer is opened lazily in append mode with auto-flush and reused
						// until rollover or stop closes it.
						m_fosPrintWriter = new PrintWriter(new FileOutputStream(strFile, true), true);
					}
					m_fosPrintWriter.println(strbData.toString());
					if(log.getThrowable() != null){
						log.getThrowable().printStackTrace(m_fosPrintWriter);
					}
					// The size counts only the characters of the formatted line, not stack traces
					// or line separators.
					m_FileSize += strbData.length();
				}
			}
		}
		catch(Exception e)
		{
			// Write errors are reported on the console and the entry is lost.
			System.out.println("Add Log Error: " + e.toString());
		}
	}

	/**
	 * Null objects are ignored. An Exception becomes the entry's throwable with null content; any
	 * other object is logged through its toString.
	 */
	public void addLog(String strType, int nLevel, Object obj)
	{
		if(nLevel > m_nLogLevel)
			return;
		if(obj == null)
			return;
		LogData log = new LogData(nLevel, strType);
		String strLog = null;
		if(Utility.IsInstanceOf(obj, "java.lang.Exception")){
			log.setThrowable((Exception)obj);
		}else{
			strLog = obj.toString();
		}
		log.setContent(strLog);
		addLog(log);
	}

	public void addLog(String strType, int nLevel, Class clazz, String strFunction, String strMsg)
	{
		if(nLevel > m_nLogLevel)
			return;
		LogData log = new LogData(nLevel, strType, strMsg);
		// The location reads as class name, a dot, then the function, e.g. "pkg.Foo.run".
		log.setAt(clazz.getName() + "." + strFunction);
		addLog(log);
	}

	public void addLog(String strType, int nLevel, String strMsg, Throwable throwable)
	{
		if(nLevel > m_nLogLevel)
			return;
		LogData log = new LogData(nLevel, strType, strMsg);
		log.setThrowable(throwable);
		addLog(log);
	}

	public void addDebug(Object objLog)
	{
		// Levels used by these helpers: FATAL 0, ERROR 10, WARNING 20, INFO 30, DEBUG 40 (50 for
		// the throwable variant), TIP 51.
		addLog("DEBUG", 40, objLog);
	}

	public void addDebug(Class clazz, String strFunction, String strMsg)
	{
		addLog("DEBUG", 40, clazz, strFunction, strMsg);
	}

	public void addDebug(String strTitle, Throwable throwable)
	{
		addLog("DEBUG", 50, strTitle, throwable);
	}

	public void addTip(Object objLog)
	{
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
		addLog("INFO", 30, clazz, strFunction,strMsg);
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
		addLog("WARNING", 20, clazz, strFunction,strMsg);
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
		// bCanExit comes from ThreadExt. Each pass writes at most one entry and then sleeps, even
		// when an entry was found.
		while(!bCanExit)
		{
			LogData log = getLog();
			if(log != null){
				print(log);
			}
			sleep(5);
		}
	}

	/**
	 * Closing the writer here means a later print reopens the file in append mode.
	 */
	public synchronized void stop() {
		super.stop();
		if(m_fosPrintWriter == null){
			return;
		}
		try{
			synchronized(this){
				m_fosPrintWriter.close();
			}
			m_fosPrintWriter = null;
		}catch(Exception e){
		}
	}

	public LogFile()
	{
		m_LogDataList = new LinkedList<LogData>();
		m_strPreviousDate = "";
		m_fosPrintWriter = null;
		m_strDir = "./";
		m_strLogName = "Output";
		m_strBackupDir = "./Backup/";
		// The default level 255 lets every helper's entries through; output goes to ./Output.log
		// and the console, rolling over above 1,000,000 counted characters.
		m_nLogLevel = 255;
		m_nPrintFlag = 1;
		m_nFileFlag = 1;
		m_FileSize = 0;
		m_nSeqence = 0;
		m_nMaxFileSize = 1000000;
		nMode = 0;
	}
	protected String m_strPreviousDate;//上一次的日期
	protected PrintWriter m_fosPrintWriter;
	protected LinkedList<LogData> m_LogDataList;
	protected int m_FileSize;//文件尺寸
	protected int m_nSeqence;//文件号
	protected String m_strDir;
	protected String m_strLogName;
	protected String m_strBackupDir;
	protected int m_nLogLevel;
	protected int m_nPrintFlag;
	protected int m_nFileFlag;
	protected int m_nMaxFileSize;
	public int nMode ;
}
