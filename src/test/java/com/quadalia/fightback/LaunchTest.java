/*
 * Starts the app as the platform would. It asks the package manager for this package's launch
 * intent, loads the class it names, and builds that activity under Robolectric. It then walks the
 * first screen's view tree, printing and checking what a user would see. The walk records visible
 * text, and labels clickable views without text by their content description behind a "[button] "
 * prefix.
 */
package com.quadalia.fightback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the Android host does: the launcher activity named by the manifest, resolved
 * through the package manager, and prints what its first screen shows (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@BeforeClass
	public static void startBackend() {
		TestBackend.get();
	}

	@Test
	public void launcherShowsTheThreeChoices() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Resolved from the manifest's launcher entry. It is null when none is declared, which
		// would fail on the next line.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class
				.forName(launch.getComponent().getClassName());
		// The launch intent itself is passed, so the activity sees the intent the host would
		// deliver.
		Activity first = Robolectric.buildActivity(launcher, launch).setup().get();

		List<String> shown = new ArrayList<String>();
		collect(first.getWindow().getDecorView(), shown);
		// An unset system property prints as "null". Printing comes before the assertions, so the
		// screen contents appear even when a check fails.
		System.out.println("Started " + launcher.getName() + " (backend stand-in at "
				+ System.getProperty("fightback.server") + "); the first screen shows:");
		for (String line : shown) {
			System.out.println("  " + line);
		}
		assertEquals(SplashScreen.class, launcher);
		assertTrue(shown.toString(), shown.contains("[button] Add this feature"));
		assertTrue(shown.toString(), shown.contains("[button] Continue to news"));
		assertTrue(shown.toString(), shown.contains("[button] About"));
	}

	/**
	 * Depth-first in layout order. An INVISIBLE or GONE view hides its whole subtree. A TextView
	 * with text is recorded by that text and never as a button, so a Button shows up by its
	 * caption. Children are visited whether or not their parent was recorded.
	 */
	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		} else if (view.isClickable() && view.getContentDescription() != null) {
			out.add("[button] " + view.getContentDescription());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
