package com.fensavo.octopus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.encrypt.Md5Util;
import com.fensavo.octopus.ui.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.Backend;

/** What a person does on the screens: goes on to the next screen, looks at it, logs in. */
public class Screens {

	/** Lets the main looper run 3 s and opens the activity that was started last, which must be of the given class. */
	public static Activity next(Class<? extends Activity> expected) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent intent = started();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The activity started last since the last call (null for none). */
	public static Intent started() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent last = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			last = i;
		}
		return last;
	}

	/** The text of the TextView with this id on the screen. */
	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The text of the TextView with this id under the view. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A finger's tap on the view. */
	public static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Prints the screen's visible texts and saves its screenshot. */
	public static Activity show(Activity activity) throws Exception {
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

	/** Logs in through the login screen, as a person does; the account is made on the stand-in first when it is new. */
	public static void logIn(String name, String password) throws Exception {
		Backend.ensureAccount(name, Md5Util.getMD5(password.getBytes("UTF-8")));
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_userId)).setText(name);
		((EditText) login.findViewById(R.id.login_userPwd)).setText(password);
		login.findViewById(R.id.login_submit).performClick();
		TestHost.waitFor(() -> login.isFinishing() && AppGlobals.isLogin());
	}
}
