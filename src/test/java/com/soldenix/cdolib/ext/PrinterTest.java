package com.soldenix.cdolib.ext;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Needs the CUPS that .ci/run starts, with the cups-pdf queue as the default; cups-pdf writes the
 * job as a PDF into ~/PDF.
 */
public class PrinterTest
{
	@Test
	public void printsTextToPDF() throws Exception
	{
		File dir = new File(System.getProperty("user.home"), "PDF");
		// One second of slack so a PDF whose file time is rounded down still counts, while older
		// PDFs in the folder are ignored.
		long lStart = System.currentTimeMillis() - 1000;
		new Printer().PrintText("hello world");
		// 300 polls of 100 ms give the job about 30 s to appear.
		for (int i = 0; i < 300; i++)
		{
			// cups-pdf creates the file before it writes it: wait for its first bytes
			File[] files = dir.listFiles((d, s) -> s.endsWith(".pdf") && new File(d, s).lastModified() >= lStart
					&& new File(d, s).length() >= 4);
			if (files != null && files.length > 0)
			{
				assertEquals("%PDF", new String(Files.readAllBytes(files[0].toPath()), 0, 4));
				files[0].delete();
				return;
			}
			Thread.sleep(100);
		}
		fail("no PDF in " + dir);
	}
}
