/*
 * Robolectric tests that drive DownManager through a real download into the APK directory. They
 * then rebuild the manager from DownloadCache to check what it kept. Each test starts from an
 * empty store and a new singleton, waits until a request's downStatus reaches 4 or 3, and then
 * expects 4.
 */
package com.fensavo.octopus.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.pm.PackageInfo;

import com.fensavo.octopus.TestHost;
import com.fensavo.octopus.cache.DownloadCache;
import com.fensavo.octopus.util.CommonUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownManagerTest {

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		// nothing stored by an earlier test (the download store is a static one)
		DownloadCache.saveDownInfos(new ArrayList<DownRequest>());
		restart();
	}

	/** A new process: the manager is built again from what DownloadCache kept. */
	private static DownManager restart() throws Exception {
		Field instance = DownManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Reflection sets the private static singleton to null, so the next getInstance constructs
		// a new manager.
		instance.set(null, null);
		return DownManager.getInstance();
	}

	@Test
	public void downloadsApkAndKeepsItAcrossRestart() throws Exception {
		File apk = new File(CommonUtils.getAPKDir("down") + "102.apk");
		// Removes a file left by an earlier run, so the length check below measures only this
		// download.
		apk.delete();
		DownManager manager = DownManager.getInstance();
		// A no-op callback is set for the duration of the download and cleared afterwards.
		manager.initDownCallback((top, request) -> { });
		DownRequest request = new DownRequest("102", "记账本", "/icon/102.png", "1.3", "com.example.ledger", 0, 1);
		manager.loadData(request);
		// Returns once either end status is reached; the asserts below tell which one it was.
		TestHost.waitFor(() -> request.downStatus == 4 || request.downStatus == 3);
		manager.initDownCallback(null);

		assertEquals(4, request.downStatus);
		assertEquals(apk.length(), request.totalSize);
		// Parsing the saved file as a package archive shows the whole APK arrived, with the
		// requested package name and version.
		PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
		assertEquals("com.example.ledger", info.packageName);
		assertEquals("1.3", info.versionName);

		DownRequest kept = restart().getDownRequest("102");
		assertNotNull(kept);
		assertEquals(4, kept.downStatus);
		// The rebuilt manager reports the finished request with progress 100.
		assertEquals(100, kept.progress);
	}

	@Test
	public void aNewerVersionTakesThePlaceOfTheFinishedDownload() throws Exception {
		DownManager manager = DownManager.getInstance();
		manager.initDownCallback((top, request) -> { });
		DownRequest old = new DownRequest("102", "记账本", "/icon/102.png", "1.9", "com.example.ledger", 0, 1);
		// Two requests share id 102: first version 1.9, then 1.10.
		manager.loadData(RuntimeEnvironment.getApplication(), old);
		TestHost.waitFor(() -> old.downStatus == 4 || old.downStatus == 3);
		DownRequest newer = new DownRequest("102", "记账本", "/icon/102.png", "1.10", "com.example.ledger", 0, 1);
		manager.loadData(RuntimeEnvironment.getApplication(), newer);
		TestHost.waitFor(() -> newer.downStatus == 4 || newer.downStatus == 3);
		manager.initDownCallback(null);

		assertEquals(4, newer.downStatus);
		// The finished list holds only the 1.10 request, so the second download replaced the first
		// under the same id.
		assertEquals(Collections.singletonList(newer), manager.getFinishedRequests());
	}
}
