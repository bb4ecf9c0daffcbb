/*
 * Checks three rules in one test. UsageTimer.setTime schedules two daily alarms at 12:00 and
 * 22:00. isTargetOnTop compares the foreground package with the one given to startTimer.
 * ImageLoader's private isImageFile accepts only names ending in an image extension. The default
 * time zone is moved so that the current hour is about 9, 15 and then 23, and the saved zone is
 * put back in finally so later tests see it unchanged.
 */
package com.fensavo.octopus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;

import com.fensavo.octopus.TestHost;
import com.fensavo.octopus.net.cache2.ImageLoader;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** UsageTimer's alarm times and target check, and ImageLoader's image-name rule. */
@RunWith(RobolectricTestRunner.class)
public class TimerAndImageRulesTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
	}

	/** A zone where it is now about the given hour. */
	private static TimeZone zoneAt(int hour) {
		// Hour 9 at GMT 20:00 gives (9 - 20) % 24 = -11, then +24 and % 24 give 13. Offsets over
		// 12 are shifted down by 24, giving GMT-11:00, so every zone stays between -11 and +12.
		int offset = ((hour - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY)) % 24 + 24) % 24;
		return TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset));
	}

	/** The next hh:00:00 from now in the default zone. */
	private static long next(int hour) {
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// At 14:30, asking for 12 finds today's 12:00 already past, so the next one is tomorrow's.
		if (c.getTimeInMillis() <= now) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return c.getTimeInMillis();
	}

	@Test
	public void alarmsTargetCheckAndImageNames() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		TimeZone zone = TimeZone.getDefault();
		try {
			// At 9 both alarms fall later today, at 15 only the 22:00 one does, and at 23 both
			// fall tomorrow.
			for (int hour : new int[] { 9, 15, 23 }) {
				TimeZone.setDefault(zoneAt(hour));
				UsageTimer.setTime(app);
				// The count stays at 2 across the three calls.
				assertEquals(2, alarms.getScheduledAlarms().size());
				for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
					// Request code 1 marks the 12:00 alarm and the other is the 22:00 one. The
					// 1000 ms delta absorbs the time between setTime and next.
					long expected = next(shadowOf(alarm.operation).getRequestCode() == 1 ? 12 : 22);
					assertEquals("at " + hour + ":00", expected, alarm.triggerAtTime, 1000);
				}
			}
		} finally {
			TimeZone.setDefault(zone);
		}

		UsageTimer timer = new UsageTimer(app);
		timer.startTimer("com.example.steps");
		// The target package is still compared after stopTimer.
		timer.stopTimer();
		TestHost.setTop(new ComponentName("com.example.other", "com.example.other.Main"));
		assertFalse(timer.isTargetOnTop());
		TestHost.setTop(new ComponentName("com.example.steps", "com.example.steps.Main"));
		assertTrue(timer.isTargetOnTop());

		// getDeclaredMethod with setAccessible reaches the private method. Upper-case JPG and a
		// full URL pass, while a query string or a txt ending fails.
		Method isImageFile = ImageLoader.class.getDeclaredMethod("isImageFile", String.class);
		isImageFile.setAccessible(true);
		assertTrue((Boolean) isImageFile.invoke(ImageLoader.getInstance(), "a/b.JPG"));
		assertTrue((Boolean) isImageFile.invoke(ImageLoader.getInstance(), "http://d.example/upload/x.png"));
		assertFalse((Boolean) isImageFile.invoke(ImageLoader.getInstance(), "b.png?x=1"));
		assertFalse((Boolean) isImageFile.invoke(ImageLoader.getInstance(), "a/b.txt"));
	}
}
