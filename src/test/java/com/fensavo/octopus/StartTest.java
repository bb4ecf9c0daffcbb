package com.fensavo.octopus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Gallery;

import com.fensavo.octopus.ui.activity.MainTabActivity;
import com.fensavo.octopus.ui.activity.UserGuideActivity;
import com.fensavo.octopus.ui.activity.WelcomeActivity;
import com.fensavo.octopus.util.ConfigPreferences;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as a person goes through it: the launcher activity, the welcome screen's 3 s, the guide
 * on the first run, then the main tabs. Each screen's visible texts are printed and its screenshot is
 * saved under target/screens/. `mvn test -Dtest=StartTest` is the start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
	}

	@Test
	public void firstRunGoesThroughTheGuideAndALaterRunStraightOn() throws Exception {
		Activity welcome = Screens.show(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		Activity guide = Screens.show(Screens.next(UserGuideActivity.class));
		Gallery pages = (Gallery) guide.findViewById(R.id.guide_gallery);
		pages.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		pages.getSelectedView().findViewById(R.id.btn_go_into).performClick();
		Screens.show(Screens.next(MainTabActivity.class));
		assertEquals(false, ConfigPreferences.getInstance().getBoolean("IS_FIRST_RUN", true));

		welcome.finish();
		Screens.show(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		Screens.show(Screens.next(MainTabActivity.class));
	}
}
