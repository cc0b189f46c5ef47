/*
 * Exercises login, registration and profile editing, reading the results through toasts, dialogs,
 * started intents and the "MyPrefs" preferences where the app keeps login state. Helpers type into
 * fields and look members up directly in the server's data, so tests can check what the server
 * stored, such as the birth date form and a changed password. Emails built from System.nanoTime()
 * keep each registration or added profile from matching a member already in that list. Some tests
 * change the list and leave those members in it.
 */
package com.teldavel.yk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavel.yk.AppTestSupport;
import com.teldavel.yk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Account: login, registration and the profile screen, and the form rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

	@Before
	public void setUp() {
		AppTestSupport.server();
	}

	@Test
	public void loginFromMenuTellsWrongPasswordAndKeepsRememberedLogin() {
		LoginActivity login = loginFromMenu();
		// A wrong password gets a toast and leaves status empty, so no login is stored.
		submitLogin(login, "member@cinema.example", "wrong999");
		AppTestSupport.idleUntil(() -> "Invalid email or password.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", prefs().getString("status", ""));

		((CheckBox) login.findViewById(R.id.rememberMeCheck)).setChecked(true);
		submitLogin(login, "member@cinema.example", "secret123");
		AppTestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(PromotionActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		// the app starts again: the splash keeps a remembered login, and the menu greets the member
		Robolectric.buildActivity(SplashActivity.class).setup();
		PromotionActivity home = Robolectric.buildActivity(PromotionActivity.class).setup().get();
		assertEquals("Successful", prefs().getString("status", ""));
		assertEquals("Aminah Tan", ((TextView) home.findViewById(R.id.userName)).getText().toString());
	}

	@Test
	public void thirdFailedLoginSuggestsSkip() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		for (int i = 1; i <= 3; i++) {
			// Toasts are reset each round, so waiting for a non-null toast waits for this
			// attempt's reply and not the previous one.
			ShadowToast.reset();
			submitLogin(login, "member@cinema.example", "wrong999");
			AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			boolean skipAsked = alert != null && alert.isShowing()
					&& "Please click skip button to proceed.".equals(shadowOf(alert).getMessage().toString());
			// Only the third failure asks for skip. The login screen must count failures across
			// attempts on the same activity.
			assertEquals("failure " + i, i == 3, skipAsked);
		}
	}

	@Test
	public void loginFormRefusesEmptyOrMalformedFields() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submitLogin(login, "", "");
		// These checks happen synchronously on click. The form refuses before any request, and no
		// dialog is shown.
		assertEquals("Please enter your email address and password.", ShadowToast.getTextOfLatestToast());
		submitLogin(login, "member@cinema.example", "");
		assertEquals("Please enter your password.", ShadowToast.getTextOfLatestToast());
		submitLogin(login, "member@cinema", "secret123");
		assertEquals("Invalid Email Address.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void registrationCreatesMemberWhoCanLogIn() {
		LoginActivity login = loginFromMenu();
		login.findViewById(R.id.createAccBtn).performClick();
		RegisterFormActivity form = AppTestSupport.follow(login, RegisterFormActivity.class);
		String email = uniqueEmail();
		fillRegistration(form, email);
		form.findViewById(R.id.birthInput).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 4 is May; the service then receives
		// 5/20/1990.
		picker.updateDate(1990, 4, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Dismissal is awaited so the chosen date is in the form before Done is pressed.
		AppTestSupport.idleUntil(() -> !picker.isShowing());
		form.findViewById(R.id.doneBtn).performClick();
		AppTestSupport.idleUntil(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));
		// the birth date goes in the service's month/day/year form
		assertEquals("5/20/1990", member(email).get("DOB").trim());

		// OK on the success dialog returns to the login screen, where the new account logs in with
		// the password it registered.
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
		LoginActivity again = AppTestSupport.follow(form, LoginActivity.class);
		submitLogin(again, email, "newpass1");
		AppTestSupport.idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(PromotionActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Successful", prefs().getString("status", ""));
		// fullName stored at login is the name typed into the registration form.
		assertEquals("Reg Tester", prefs().getString("fullName", ""));
	}

	@Test
	public void registrationRefusesEmptyOrMalformedFields() {
		RegisterFormActivity form = Robolectric.buildActivity(RegisterFormActivity.class).setup().get();
		((CheckBox) form.findViewById(R.id.tncCheck)).setChecked(true);
		// With terms ticked and every field empty, Done must show the error of each required
		// field.
		form.findViewById(R.id.doneBtn).performClick();
		for (int error : new int[] {R.id.nameError, R.id.icError, R.id.emailError, R.id.mobileError, R.id.passwordError,
				R.id.confirmPasswordError})
			assertEquals(View.VISIBLE, form.findViewById(error).getVisibility());

		String email = uniqueEmail();
		fillRegistration(form, email);
		// 21 digits, one over the 20-digit limit.
		type(form, R.id.icEdit, "123456789012345678901");
		// Lacks a dot after the domain, which the form rejects as it does at login.
		type(form, R.id.emailAddressEdit, "reg@cinema");
		// Seven characters, so it fails on its letters and not its length.
		type(form, R.id.mobileNum, "01234ab");
		// Three characters is under the 6 minimum. verifyPassword still holds "newpass1", so the
		// confirmation also fails.
		type(form, R.id.passwordNum, "abc");
		form.findViewById(R.id.doneBtn).performClick();
		assertEquals("Maximum 20 digits", text(form, R.id.icError));
		assertEquals("Invalid Email Address", text(form, R.id.emailError));
		assertEquals("Minimum 7 digits, maximum 20 digits.", text(form, R.id.mobileError));
		assertEquals("Minimum 6 digits and maximum 20 digits.", text(form, R.id.passwordError));
		assertEquals("Confirm password do not match", text(form, R.id.confirmPasswordError));

		// all else right, a malformed postcode still stops the form
		fillRegistration(form, email);
		// An empty postcode passes, as the successful registration shows, but "123" does not. No
		// ProgressDialog means no request was started.
		type(form, R.id.postcodeInput, "123");
		form.findViewById(R.id.doneBtn).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.postcodeError).getVisibility());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void profileScreenLoadsAndSaves() {
		// A fresh address for each run; member() matches emails ignoring case.
		String email = "profile" + System.nanoTime() + "@mail-2.Cinema.example";
		// A copy of an existing member, so the profile has its other fields such as the mobile
		// number. The original entry stays unchanged.
		Map<String, String> m = new HashMap<>(member("member@cinema.example"));
		m.put("Email", email);
		m.put("FullName", "Profile Tester");
		AppTestSupport.server().data().members.add(m);
		// commit writes synchronously, so the profile screen, built next, already finds this
		// member's login.
		prefs().edit().putString("emailAddress", email).putString("passwordNum", "secret123")
				.putString("status", "Successful").commit();

		PersonalDetailActivity profile = Robolectric.buildActivity(PersonalDetailActivity.class).setup().get();
		AppTestSupport.idleUntil(() -> "Profile Tester".equals(text(profile, R.id.nameEdit)));
		assertEquals(email, text(profile, R.id.emailEdit));
		assertEquals("0123456789", text(profile, R.id.mobileEdit));

		// editBtn toggles modes. The first press makes the fields editable and the second saves
		// them.
		profile.findViewById(R.id.editBtn).performClick();
		type(profile, R.id.nameEdit, "Profile Saved");
		type(profile, R.id.mobileEdit, "0198765432");
		type(profile, R.id.passwordEdit, "changed77");
		((CheckBox) profile.findViewById(R.id.tncCheck)).setChecked(true);
		profile.findViewById(R.id.editBtn).performClick();
		// The loading dialog has no okBtn. Waiting for a dialog with one waits for the save
		// confirmation.
		AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.okBtn) != null);
		assertEquals("Profile Saved", text(profile, R.id.nameEdit));
		// After the save, the fields must be disabled again.
		assertFalse("form left in edit mode", profile.findViewById(R.id.nameEdit).isEnabled());

		// opened again, the screen loads what was saved, with the new password
		PersonalDetailActivity reopened = Robolectric.buildActivity(PersonalDetailActivity.class).setup().get();
		AppTestSupport.idleUntil(() -> "Profile Saved".equals(text(reopened, R.id.nameEdit)));
		assertEquals("0198765432", text(reopened, R.id.mobileEdit));
		// The new password is checked in the server's stored member, not on screen.
		assertEquals("changed77", member(email).get("Password"));
	}

	@Test
	public void registrationFormTouchWithNothingFocusedKeepsTheForm() {
		RegisterFormActivity form = Robolectric.buildActivity(RegisterFormActivity.class).setup().get();
		// Focus is cleared so the touch arrives with nothing focused, the case the form's touch
		// handling must survive without closing.
		if (form.getCurrentFocus() != null) form.getCurrentFocus().clearFocus();
		View label = form.findViewById(R.id.nameError);
		label.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertFalse(form.isFinishing());
	}

	@Test
	public void profileSaveRefusesEmptyNameOrUntickedTerms() {
		// No status is stored here; email and password alone let the profile load.
		prefs().edit().putString("emailAddress", "member@cinema.example").putString("passwordNum", "secret123").commit();
		PersonalDetailActivity profile = Robolectric.buildActivity(PersonalDetailActivity.class).setup().get();
		AppTestSupport.idleUntil(() -> text(profile, R.id.nameEdit).length() > 0);
		profile.findViewById(R.id.editBtn).performClick();
		// The first press enters edit mode and the second tries to save with terms still unticked.
		profile.findViewById(R.id.editBtn).performClick();
		assertEquals("You must agree with terms and conditions before proceed.", ShadowToast.getTextOfLatestToast());
		((CheckBox) profile.findViewById(R.id.tncCheck)).setChecked(true);
		type(profile, R.id.nameEdit, "");
		profile.findViewById(R.id.editBtn).performClick();
		assertEquals("Please enter your name.", ShadowToast.getTextOfLatestToast());
		// Neither refusal opens a dialog, so no save request is sent.
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Starts the home screen and presses the menu's "Login/Register" row (row 10 while logged out). */
	private LoginActivity loginFromMenu() {
		PromotionActivity home = Robolectric.buildActivity(PromotionActivity.class).setup().get();
		// Half a second of idling lets the home screen start whatever it starts on its own. The
		// loop then drains those intents so follow() finds only the login screen.
		AppTestSupport.idleFor(500);
		while (shadowOf(home).getNextStartedActivity() != null) {
		}
		home.findViewById(R.id.actionbarDrawerBtn).performClick();
		ListView menu = home.findViewById(R.id.right_drawer);
		// Asserting the label first makes a changed menu fail here instead of opening some other
		// screen.
		assertEquals("Login/Register", ((String) menu.getAdapter().getItem(10)));
		menu.performItemClick(null, 10, 10);
		return AppTestSupport.follow(home, LoginActivity.class);
	}

	private static void submitLogin(LoginActivity login, String email, String password) {
		type(login, R.id.emailET, email);
		type(login, R.id.passwordET, password);
		login.findViewById(R.id.loginbtn).performClick();
	}

	private static void fillRegistration(RegisterFormActivity form, String email) {
		type(form, R.id.nameEdit, "Reg Tester");
		type(form, R.id.icEdit, "900101145678");
		type(form, R.id.emailAddressEdit, email);
		type(form, R.id.mobileNum, "0123456780");
		type(form, R.id.passwordNum, "newpass1");
		type(form, R.id.verifyPassword, "newpass1");
		type(form, R.id.postcodeInput, "");
		((CheckBox) form.findViewById(R.id.tncCheck)).setChecked(true);
	}

	private static Map<String, String> member(String email) {
		// Returns the first member whose Email equals the address ignoring case, or null when none
		// does.
		for (Map<String, String> m : AppTestSupport.server().data().members)
			if (m.get("Email").equalsIgnoreCase(email)) return m;
		return null;
	}

	private static String uniqueEmail() {
		return "reg" + System.nanoTime() + "@cinema.example";
	}

	private static SharedPreferences prefs() {
		// Login state lives in "MyPrefs", apart from "GSCMyPrefsFile" where the About test finds
		// the cinema order.
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	}

	private static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
