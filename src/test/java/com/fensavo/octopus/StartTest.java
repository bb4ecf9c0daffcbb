package com.fensavo.octopus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.fensavo.octopus.ui.activity.MainTabActivity;
import com.fensavo.octopus.ui.activity.UserGuideActivity;
import com.fensavo.octopus.ui.activity.WelcomeActivity;
import com.fensavo.octopus.util.ConfigPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		Activity welcome = show(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		Activity guide = show(next(UserGuideActivity.class));
		Gallery pages = (Gallery) guide.findViewById(R.id.guide_gallery);
		pages.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		pages.getSelectedView().findViewById(R.id.btn_go_into).performClick();
		show(next(MainTabActivity.class));
		assertEquals(false, ConfigPreferences.getInstance().getBoolean("IS_FIRST_RUN", true));

		welcome.finish();
		show(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		show(next(MainTabActivity.class));
	}

	/** Lets the main looper run 3 s and opens the activity that was started last, which must be of the given class. */
	static Activity next(Class<? extends Activity> expected) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent intent = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			intent = i;
		}
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Prints the screen's visible texts and saves its screenshot. */
	static Activity show(Activity activity) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		String name = activity.getClass().getSimpleName();
		System.out.println("== " + name + ":" + texts);
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File dir = new File("target/screens");
			dir.mkdirs();
			try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		return activity;
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
