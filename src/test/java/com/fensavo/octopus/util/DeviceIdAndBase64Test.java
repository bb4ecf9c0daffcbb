/*
 * Two independent checks. DeviceUtil.getIMEI falls back to the android id stored in settings once
 * the TelephonyManager shadow withdraws phone-state permission. Base64InputStream decodes padded
 * input that CRLF line breaks split and end.
 */
package com.fensavo.octopus.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DeviceUtil's device id without phone permission, and Base64InputStream's trailing line break. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdAndBase64Test {

	@Test
	public void deviceIdFallsBackToAndroidIdWithoutPhonePermission() {
		Application app = RuntimeEnvironment.getApplication();
		// Withdrawing the permission forces the fallback path. The id written below must then come
		// back unchanged.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		// what a device answers for the android id that getIMEI reads
		Settings.System.putString(app.getContentResolver(), "android_id", "9774d56d682e549c");
		assertEquals("9774d56d682e549c", DeviceUtil.getIMEI(app));
	}

	@Test
	public void paddedInputEndingInLineBreakDecodes() throws Exception {
		InputStream in = new Base64InputStream(new ByteArrayInputStream("aGVsbG8g\r\nd29ybGQ=\r\n".getBytes("US-ASCII")));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Bytes are read one at a time until -1. Two 8-character groups give 6 and 5 bytes, the =
		// dropping one, which makes 11: the length of "hello world".
		for (int b; (b = in.read()) != -1; ) {
			out.write(b);
		}
		assertEquals("hello world", out.toString("US-ASCII"));
	}
}
