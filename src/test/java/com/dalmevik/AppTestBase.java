package com.dalmevik;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmevik.commonutility.PreferenceConnector;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import salon.SalonServer;

/**
 * Starts the salon web service stand-in for each test and points the app at it, as the README's
 * start command does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected SalonServer server;
	protected Context context;
	/** The main screen that signIn opened. */
	protected ActivityController<ActivityMain> controller;

	@Before
	public void startServer() throws Exception {
		server = SalonServer.start(0);
		System.setProperty("salon.base_url", server.baseUrl());
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		System.clearProperty("salon.base_url");
		server.stop();
	}

	/** Runs the main looper, so that web service answers reach the screens, until the condition holds. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Stores a seeded user as log in does, then opens the main screen. */
	protected ActivityMain signIn(String userName) {
		SalonServer.User user = server.user(userName);
		PreferenceConnector.writeString(context, "userid", user.id);
		PreferenceConnector.writeString(context, "username", user.userName);
		PreferenceConnector.writeString(context, "email", user.email);
		PreferenceConnector.writeString(context, "password", user.password);
		PreferenceConnector.writeString(context, "loyalty_points", String.valueOf(user.loyaltyPoints));
		controller = Robolectric.buildActivity(ActivityMain.class).setup();
		return controller.get();
	}

	/** Recreates the main screen from its saved state, as turning the phone does. */
	protected ActivityMain recreate() {
		ActivityMain main = controller.recreate().get();
		waitFor(() -> shown(main) != null && shown(main).isResumed());
		return main;
	}

	/** Taps the home tile with this label and returns the screen it shows. */
	protected Fragment tapTile(ActivityMain main, String label) {
		waitFor(() -> findText(main.findViewById(R.id.content_frame), label) != null);
		((View) findText(main.findViewById(R.id.content_frame), label).getParent()).performClick();
		waitFor(() -> true);
		return shown(main);
	}

	protected Fragment shown(ActivityMain main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The first shown TextView under root whose text is exactly this. */
	protected static TextView findText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
