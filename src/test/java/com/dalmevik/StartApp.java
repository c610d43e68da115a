package com.dalmevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app in its host here (Robolectric): the web service stand-in, then the manifest's
 * launcher activity, and prints each screen reached. Not a test; run by the README's start command.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		while (launch != null) {
			Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			System.out.println("Screen reached: " + screen.getClass().getSimpleName());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			launch = shadowOf(screen).getNextStartedActivity();
		}
	}
}
