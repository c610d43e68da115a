/*
 * Drives the account screens under Robolectric against the local salon web service that the base
 * class starts for each test, and checks the screens, the server's stored users and the shared
 * preferences. Tests build a screen, fill fields and click through the private helpers, then use
 * follow to check which screen was started next and to open it from that same intent. Preferences
 * are the state shared between screens and tests, and pref reads them back with "" as the
 * fallback. Server answers reach a screen only while the main looper runs, so tests poll with
 * waitFor, and count reads the server's request log while holding its lock.
 */
package com.dalmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.dalmevik.commonutility.PreferenceConnector;
import com.dalmevik.viewpagerindicator.ActivityForgetPassword;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import salon.SalonServer;

/** Account screens: splash routing, log in, register, forgot password, sign out, edit profile. */
public class AccountTest extends AppTestBase {

	/**
	 * With no stored userid the splash opens login and finishes itself, with a userid it opens
	 * main, and a back press during the wait stops it from opening anything.
	 */
	@Test
	public void splashOpensLoginWithoutUserIdAndMainWithOne() {
		ActivitySplashScreen splash = Robolectric.setupActivity(ActivitySplashScreen.class);
		// 2900 ms of looper time is not enough and 200 ms more is, so the splash delay lies
		// between 2.9 and 3.1 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(ActivityLogin.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// The userid written here stays set for the rest of the test, so the back-press case below
		// also runs with a stored user.
		PreferenceConnector.writeString(context, "userid", "1");
		splash = Robolectric.setupActivity(ActivitySplashScreen.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(ActivityMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// Back during the delay: nothing opens
		splash = Robolectric.setupActivity(ActivitySplashScreen.class);
		// Back is pressed before the looper has moved, so the delayed routing has not run yet, and
		// after a full 3 s nothing has started.
		splash.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	/**
	 * A successful login writes the profile from the server's reply into preferences, including
	 * the typed password, and then opens main.
	 */
	@Test
	public void logInStoresTheUserAndOpensMain() {
		ActivityLogin login = Robolectric.setupActivity(ActivityLogin.class);
		logIn(login, "anna", "anna123");
		// The reply arrives only as the looper runs, so the test waits for the screen to finish
		// instead of asserting straight after the click.
		waitFor(login::isFinishing);
		assertEquals(ActivityMain.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The seeded account has id 1 and 45 points, the same balance that the loyalty and payment
		// tests expect.
		assertEquals("1", pref("userid"));
		assertEquals("anna", pref("username"));
		assertEquals("anna@example.com", pref("email"));
		assertEquals("45", pref("loyalty_points"));
		assertEquals("anna123", pref("password"));
	}

	@Test
	public void logInFlagsEmptyFieldsRefusesWrongPasswordAndOpensOtherScreens() {
		ActivityLogin login = Robolectric.setupActivity(ActivityLogin.class);
		// One click with both fields empty sets an error on each field, not only on the first one.
		click(login, R.id.btn_login);
		assertEquals("Enter username", ((EditText) login.findViewById(R.id.et_storeid)).getError().toString());
		assertEquals("Enter password", ((EditText) login.findViewById(R.id.et_password)).getError().toString());
		logIn(login, "anna", "wrong");
		waitFor(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one login call reached the server, because the click with empty fields sent
		// none.
		assertEquals(1, count("doLoginApi.php"));
		assertFalse(login.isFinishing());
		assertEquals("", pref("userid"));

		// follow removes the next started intent from the queue, so each link is checked right
		// after its own click.
		click(login, R.id.txt_forget_pwd);
		follow(login, ActivityForgetPassword.class);
		click(login, R.id.btn_signup);
		follow(login, ActivityRegister.class);

		// saved credentials log in by themselves
		PreferenceConnector.writeString(context, "username", "ben");
		PreferenceConnector.writeString(context, "password", "ben123");
		// A new login screen that finds a stored username and password logs in without a click,
		// and the server's reply for that account stores id 2.
		ActivityLogin again = Robolectric.setupActivity(ActivityLogin.class);
		waitFor(again::isFinishing);
		assertEquals(ActivityMain.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals("2", pref("userid"));
	}

	/**
	 * Registration sends the form, the date picked in the dialog and the saved device token, then
	 * returns to login, where the new account can sign in.
	 */
	@Test
	public void registerCreatesTheUserWhoThenLogsIn() {
		ActivityLogin login = Robolectric.setupActivity(ActivityLogin.class);
		click(login, R.id.btn_signup);
		ActivityRegister reg = follow(login, ActivityRegister.class);
		fillForm(reg, "dave");
		click(reg, R.id.et_date);
		// Clicking the date field opens a DatePickerDialog, so the date is set through the dialog
		// rather than typed.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 2 is March, and the field shows day-month-year
		// with leading zeros: 07-03-2001.
		picker.updateDate(2001, 2, 7);
		press(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals("07-03-2001", text(reg, R.id.et_date));
		click(reg, R.id.btn_signup);
		waitFor(reg::isFinishing);
		SalonServer.User dave = server.user("dave");
		assertEquals("dave@example.com", dave.email);
		assertEquals("dave123", dave.password);
		assertEquals("Female", dave.gender);
		assertEquals("07-03-2001", dave.dob);
		// The token sent must be the one saved under gcmid, and it must not be empty.
		assertEquals(pref("gcmid"), dave.deviceToken);
		assertFalse(dave.deviceToken.isEmpty());

		ActivityLogin back = follow(reg, ActivityLogin.class);
		logIn(back, "dave", "dave123");
		waitFor(back::isFinishing);
		// The id the server gave at registration becomes the stored userid once that account logs
		// in.
		assertEquals(dave.id, pref("userid"));
	}

	/**
	 * Every check in the register form blocks the request on its own, and each click reports one
	 * problem in a fixed order until only the server's duplicate-username refusal is left.
	 */
	@Test
	public void registerChecksBlockTheRequestOneByOne() {
		ActivityRegister reg = Robolectric.setupActivity(ActivityRegister.class);
		// The form starts valid with a username that already exists, then five toast checks are
		// broken together and the postcode is emptied as well.
		fillForm(reg, "anna");
		type(reg, R.id.et_postcode, "");
		type(reg, R.id.et_email, "dave@");
		type(reg, R.id.et_repassword, "other");
		((CompoundButton) reg.findViewById(R.id.chkBoxAge)).setChecked(false);
		((CompoundButton) reg.findViewById(R.id.chkBoxId)).setChecked(false);
		((CompoundButton) reg.findViewById(R.id.radio_female)).setChecked(false);
		// fixes[i] repairs what toasts[i] reports, which fixes the check order: gender, password
		// match, the id box, the age box, then email format.
		Runnable[] fixes = {
				() -> ((CompoundButton) reg.findViewById(R.id.radio_male)).setChecked(true),
				() -> type(reg, R.id.et_repassword, "dave123"),
				() -> ((CompoundButton) reg.findViewById(R.id.chkBoxId)).setChecked(true),
				() -> ((CompoundButton) reg.findViewById(R.id.chkBoxAge)).setChecked(true),
				() -> type(reg, R.id.et_email, "dave@example.com") };
		String[] toasts = { "Please select gender", "password does not match", "Please select check ", "You must be above 18",
				"email address not valid" };
		// The fix runs after the assertion, so the next click meets the next check in the chain.
		for (int i = 0; i < fixes.length; i++) {
			click(reg, R.id.btn_signup);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			fixes[i].run();
		}
		// Once every toast check passes, the empty postcode is reported as a field error rather
		// than a toast.
		click(reg, R.id.btn_signup);
		assertEquals("Enter postcode", ((EditText) reg.findViewById(R.id.et_postcode)).getError().toString());
		type(reg, R.id.et_postcode, "AB1");
		click(reg, R.id.btn_signup);
		waitFor(() -> "Username already exists".equals(ShadowToast.getTextOfLatestToast()));
		// Only the last click reached the server, because every earlier click was stopped on the
		// device.
		assertEquals(1, count("doRegisterUserApi.php"));
		assertFalse(reg.isFinishing());

		reg.onBackPressed();
		follow(reg, ActivityLogin.class);
	}

	/**
	 * A registered email gets a Success dialog and one reset recorded on the server, and the
	 * dialog's positive button closes the screen.
	 */
	@Test
	public void forgotPasswordShowsSuccessDialogWhoseButtonClosesTheScreen() {
		ActivityLogin login = Robolectric.setupActivity(ActivityLogin.class);
		click(login, R.id.txt_forget_pwd);
		ActivityForgetPassword forgot = follow(login, ActivityForgetPassword.class);
		type(forgot, R.id.forget_edt_email, "anna@example.com");
		click(forgot, R.id.forget_btn_submit);
		// The dialog appears only after the server replies, so the test polls until an alert
		// dialog exists.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Success", shadowOf(done).getTitle().toString());
		assertEquals(1, server.passwordResets.size());
		press(done, DialogInterface.BUTTON_POSITIVE);
		assertTrue(forgot.isFinishing());
	}

	/**
	 * An empty or malformed email is refused by a toast with no request, and an unknown email
	 * makes one request whose refusal is shown as a toast, with no dialog and the screen left
	 * open.
	 */
	@Test
	public void forgotPasswordChecksTheEmailAndShowsTheServerRefusal() {
		ActivityForgetPassword forgot = Robolectric.setupActivity(ActivityForgetPassword.class);
		click(forgot, R.id.forget_btn_submit);
		assertEquals("Enter email id", ShadowToast.getTextOfLatestToast());
		type(forgot, R.id.forget_edt_email, "anna@");
		click(forgot, R.id.forget_btn_submit);
		assertEquals("email address not valid", ShadowToast.getTextOfLatestToast());
		type(forgot, R.id.forget_edt_email, "nobody@example.com");
		click(forgot, R.id.forget_btn_submit);
		waitFor(() -> "Email address not registered".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, count("forgotPassword.php"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(forgot.isFinishing());
	}

	/**
	 * Sign out asks first: the negative button keeps the user and the screen, while the positive
	 * button clears the stored userid and password, finishes main and opens login.
	 */
	@Test
	public void signOutAsksAndYesClearsTheUserAndOpensLogin() {
		server.offer.put("is_available", "0");
		ActivityMain main = signIn("anna");
		tapTile(main, "SIGN OUT");
		// The negative answer leaves both the stored user and the main screen as they were.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		assertEquals("1", pref("userid"));
		tapTile(main, "SIGN OUT");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Log Out", shadowOf(ask).getTitle().toString());
		press(ask, DialogInterface.BUTTON_POSITIVE);
		assertEquals("", pref("userid"));
		assertEquals("", pref("password"));
		assertTrue(main.isFinishing());
		follow(main, ActivityLogin.class);
	}

	/**
	 * Each profile edit goes through a dialog and reaches the server, the preferences and the text
	 * on screen, and a valid password change closes its dialog before the server has even replied.
	 */
	@Test
	public void editProfileSavesNameEmailAndPassword() {
		server.offer.put("is_available", "0");
		View root = tapTile(signIn("anna"), "PROFILE").getView();
		assertEquals("anna", text(root, R.id.txtUserName));
		// The field's text changes only after the server replies, so the test waits for it.
		update(root, R.id.imgEditUserName, "annie");
		waitFor(() -> "annie".equals(text(root, R.id.txtUserName)));
		assertEquals("annie", server.user("1").userName);
		assertEquals("annie", pref("username"));
		update(root, R.id.imgEditEmail, "annie@example.com");
		waitFor(() -> "annie@example.com".equals(text(root, R.id.txtUserEmail)));
		assertEquals("annie@example.com", server.user("1").email);
		assertEquals("annie@example.com", pref("email"));

		Dialog pwd = changePassword(root, "anna123", "new456", "new456");
		// The dialog is already closed right after the click, before any looper pass, so it closes
		// before the reply arrives.
		assertFalse(pwd.isShowing());
		waitFor(() -> "new456".equals(server.user("1").password) && "Password updated successfully".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("new456", pref("password"));
		assertEquals("new456", text(root, R.id.edtUserPass));
		// The password change leaves the earlier email edit in preferences unchanged.
		assertEquals("annie@example.com", pref("email"));

		// turned, the screen is set up again
		View turned = shown(recreate()).getView();
		// The rebuilt profile screen shows the last saved name, and its edit buttons still work.
		assertEquals("annie", text(turned, R.id.txtUserName));
		update(turned, R.id.imgEditUserName, "ann");
		waitFor(() -> "ann".equals(text(turned, R.id.txtUserName)));
	}

	/**
	 * Every edit check runs on the device: bad input shows a toast, keeps the dialog open and
	 * sends no update request.
	 */
	@Test
	public void editProfileChecksFieldsBeforeSending() {
		server.offer.put("is_available", "0");
		View root = tapTile(signIn("anna"), "PROFILE").getView();
		// A single space is refused as an empty name.
		Dialog name = update(root, R.id.imgEditUserName, " ");
		assertEquals("field can't be left empty", ShadowToast.getTextOfLatestToast());
		assertTrue(name.isShowing());
		Dialog email = update(root, R.id.imgEditEmail, "annie@");
		assertEquals("email address not valid", ShadowToast.getTextOfLatestToast());
		assertTrue(email.isShowing());
		// Each row holds old, new, confirm and the expected toast, and breaks one check at a time:
		// old password present, old password matching the stored one, new password present (a
		// space counts as missing), confirm present, then new equal to confirm.
		String[][] cases = { { "", "a", "a", "Enter old password" }, { "wrong", "a", "a", "Old password is incorrect" },
				{ "anna123", " ", "a", "Enter new password" }, { "anna123", "a", "", "Enter confirm password" },
				{ "anna123", "a", "b", "Password and confirm password do not match" } };
		for (String[] c : cases) {
			Dialog pwd = changePassword(root, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			assertTrue(pwd.isShowing());
		}
		// One more looper pass lets any request that was sent reach the log before it is counted.
		waitFor(() -> true);
		assertEquals(0, count("doUpdateUserAccount.php"));
		assertEquals("anna123", server.user("1").password);
	}

	/**
	 * The looper is run once after the click, so work posted by the button is done before the
	 * caller asserts.
	 */
	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes the most recent dialog to be the one the click opened, and returns it so callers can
	 * check whether it stayed open.
	 */
	private Dialog update(View root, int editButton, String value) {
		root.findViewById(editButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtUpdate)).setText(value);
		dialog.findViewById(R.id.btnUpdate).performClick();
		return dialog;
	}

	/**
	 * Works like update but for the three-field password dialog, where edtUpdate holds the old
	 * password.
	 */
	private Dialog changePassword(View root, String old, String fresh, String confirm) {
		root.findViewById(R.id.imgEditPass).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtUpdate)).setText(old);
		((EditText) dialog.findViewById(R.id.edtNewPass)).setText(fresh);
		((EditText) dialog.findViewById(R.id.edtConfirmPass)).setText(confirm);
		dialog.findViewById(R.id.btnPwdUpdate).performClick();
		return dialog;
	}

	/**
	 * Fills each register field with valid values, ticks both boxes and taps female; only the
	 * username changes, and the email and password stay the values that the sign-up test later
	 * reads from the server.
	 */
	private void fillForm(Activity reg, String userName) {
		int[] ids = { R.id.et_username, R.id.et_fname, R.id.et_lname, R.id.et_email, R.id.et_password, R.id.et_repassword,
				R.id.et_contact, R.id.et_street, R.id.et_town, R.id.et_postcode };
		String[] values = { userName, "Dave", "Dyer", "dave@example.com", "dave123", "dave123", "0700111", "1 High St", "Leeds", "LS1" };
		for (int i = 0; i < ids.length; i++) {
			type(reg, ids[i], values[i]);
		}
		((CompoundButton) reg.findViewById(R.id.chkBoxAge)).setChecked(true);
		((CompoundButton) reg.findViewById(R.id.chkBoxId)).setChecked(true);
		reg.findViewById(R.id.radio_female).performClick();
	}

	/**
	 * Does not wait, so callers must poll for the server's reply.
	 */
	private void logIn(Activity login, String user, String password) {
		type(login, R.id.et_storeid, user);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
	}

	/**
	 * Fails unless the next started intent targets screen, then builds and sets up that screen
	 * from the same intent so that its extras arrive too.
	 */
	private <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/**
	 * Log entries are the action followed by a space and its parameters, as in
	 * "getBarcodeImage.php {user_id=1}", so this counts the calls made to one action.
	 */
	private int count(String action) {
		synchronized (server.requests) {
			return (int) server.requests.stream().filter(r -> r.startsWith(action + " ")).count();
		}
	}

	/**
	 * An absent key and a key cleared to "" read the same.
	 */
	private String pref(String key) {
		return PreferenceConnector.readString(context, key, "");
	}

	/**
	 * Replaces the whole text at once, with no cursor position involved.
	 */
	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Searches from the window's root view using the View version in the base class.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}
}
