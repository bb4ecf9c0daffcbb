/*
 * Exercises ImageLoader's three sources in turn: the network on a miss, then memory, then disk
 * once memory is cleared. The first call returns null and delivers the bitmap through its callback
 * later. Later calls return the bitmap at once. System.nanoTime in each URL keeps disk copies from
 * earlier runs out of the way.
 */
package com.fensavo.octopus.net.cache2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.fensavo.octopus.TestHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	private Bitmap fetched;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
	}

	@Test
	public void fetchesThenServesFromMemoryAndDisk() throws Exception {
		String url = "http://download.example:8083/upload/icon/" + System.nanoTime() + ".png";
		assertNull(ImageLoader.getInstance().loadBitmap(url, bitmap -> fetched = bitmap));
		TestHost.waitFor(() -> fetched != null);
		assertEquals(96, fetched.getWidth());

		// Returning the very same instance, synchronously, shows a memory hit.
		assertSame(fetched, ImageLoader.getInstance().loadBitmap(url, bitmap -> { }));

		// With the memory cache emptied, a synchronous non-null result has to come from the copy
		// the fetch stored on disk.
		ImageCache.clearCache();
		Bitmap fromDisk = ImageLoader.getInstance().loadBitmap(url, bitmap -> { });
		assertNotNull(fromDisk);
		assertEquals(96, fromDisk.getHeight());
	}

	@Test
	public void nonImageUrlIsAnsweredOnceWithNull() throws Exception {
		String url = "http://download.example:8083/upload/icon/" + System.nanoTime() + ".png?v=1";
		// The query string makes the name fail isImageFile, as "b.png?x=1" does in
		// TimerAndImageRulesTest. So even a bitmap placed in memory under this URL is not
		// returned, and the callback fires exactly once, with null.
		ImageCache.putImage2Cache(url, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		List<Bitmap> answers = new ArrayList<Bitmap>();
		assertNull(ImageLoader.getInstance().loadBitmap(url, answers::add));
		assertEquals(1, answers.size());
		assertNull(answers.get(0));
	}
}
