/*
 * Tests two things. First, LocalCache expiry and key matching. Second, LocalCacheConfig reading
 * per-trans cache rules from an XML file that is found through a class loader.
 * LocalCache.getInstance gives a shared instance, so the first test stops and clears it in finally
 * to avoid leaking entries into other tests.
 */
package com.soldenix.cdolib.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.soldenix.cdolib.base.ThreadExt;
import com.soldenix.cdolib.cache.localcache.Trans;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalCacheTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void entriesExpireAbsolutelyOrWhenNotRead()
	{
		LocalCache cache = LocalCache.getInstance();
		cache.start();
		try
		{
			cache.put("Forever", "f");
			cache.put("Absolute", "a", 1);
			cache.put("Sliding", "s", 1, false);
			cache.put("Removed", "r");
			// Keys match without regard to case: removing "removed" drops the entry put as
			// "Removed".
			cache.remove("removed");
			assertNull(cache.get("Removed"));
			// Timeline: the sliding entry is read at about 600 ms, which renews its one-second
			// life. At about 1250 ms the absolute entry, with a life of 1, is gone, while the
			// sliding one still has its value.
			ThreadExt.sleep(600);
			assertEquals("s", cache.get("sliding"));
			ThreadExt.sleep(650);
			// expired: the first read after expiry gets null, so one caller reloads the value
			assertNull(cache.get("Absolute"));
			assertEquals("s", cache.get("Sliding"));
			assertEquals("f", cache.get("forever"));
		}
		finally
		{
			cache.stop();
			cache.clear();
		}
	}

	@Test
	public void readsTheRulesOfEachTransFromXML() throws Exception
	{
		File file = folder.newFile("cache.xml");
		Files.write(file.toPath(), ("<local-cache><trans life='60' absolute='false'><service-name>User</service-name>"
				+ "<trans-name>getUser</trans-name><key-id>nUserId</key-id><object-name>User</object-name></trans>"
				+ "</local-cache>").getBytes("UTF-8"));
		// A null parent means the loader sees only the temp folder, so cache.xml must be found
		// there as a resource.
		ClassLoader loader = new URLClassLoader(new URL[] {folder.getRoot().toURI().toURL()}, null);
		// The lookup names differ in case from the XML ("user" against "User", "GETUSER" against
		// "getUser"), so service and trans names are matched without regard to case.
		Trans trans = new LocalCacheConfig("cache.xml", "UTF-8", loader).getConfigItem("user", "GETUSER");
		assertEquals(60, trans.getLife());
		assertFalse(trans.getAbsolute());
		assertEquals("nUserId", trans.getKeyId(0));
		// A configuration file that cannot be found gives null for any lookup rather than an
		// exception.
		assertNull(new LocalCacheConfig("none.xml", "UTF-8", loader).getConfigItem("user", "getUser"));
	}
}
