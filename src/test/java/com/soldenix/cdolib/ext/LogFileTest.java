/*
 * Drives LogFile in a temporary folder. It checks level filtering, rollover to a dated backup file
 * once the size limit is passed, and queued writing in mode 1 that switching to mode 0 drains.
 */
package com.soldenix.cdolib.ext;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldenix.cdolib.base.DateTime;
import com.soldenix.cdolib.base.ThreadExt;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogFileTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String read(File file) throws Exception
	{
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
	}

	@Test
	public void writesLinesRollsOverAndDrainsItsQueue() throws Exception
	{
		LogFile log = new LogFile();
		log.setDir(folder.getRoot().getPath());
		log.setBackupDir(folder.getRoot().getPath() + "/Backup");
		log.setPrintFlag(0);
		// At level 20 addInfo is dropped while errors, warnings and fatals are written.
		log.setLogLevel(20);
		File file = new File(folder.getRoot(), "Output.log");

		log.addInfo("not written");
		log.addError("first");
		// The limit is lowered after "first" is written. The next write then finds Output.log over
		// 5 bytes and moves it to Backup/Output<yyyyMMdd>1.log, so "first" is only in the backup.
		log.setMaxFileSize(5);
		log.addWarning("second");
		String strBackup = read(new File(folder.getRoot(), "Backup/Output" + DateTime.now().toString("yyyyMMdd") + "1.log"));
		assertTrue(strBackup.contains("ERROR: first"));
		assertFalse(read(file).contains("first") || strBackup.contains("not written"));

		log.setMaxFileSize(1000000);
		log.setMode(1);
		log.addFatal("queued");
		// Polls every 10 ms for up to 5 s until the queued entry reaches the file.
		for (int i = 0; i < 500 && !read(file).contains("queued"); i++)
		{
			ThreadExt.sleep(10);
		}
		assertTrue(read(file).contains("WARNING: second") && read(file).contains("FATAL: queued"));
		for (int i = 0; i < 40; i++)
		{
			log.addError("last" + i);
		}
		// last39 is read with no wait, so leaving mode 1 must flush the queue.
		log.setMode(0);
		assertTrue(read(file).contains("ERROR: last39"));
	}
}
