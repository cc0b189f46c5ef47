/*
 * Checks the forgot-password screen. The first test opens it from the login screen's link; the
 * second builds it directly. It sends the typed email to the member service and shows the answer
 * as a toast: on success the screen finishes, and for an unregistered email it stays open. A blank
 * email is refused on the screen itself, before any request.
 */
package com.teldavel.yk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.teldavel.yk.AppTestSupport;
import com.teldavel.yk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Forgot password: opened from the login screen, it asks the member service for the email entered. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

	@Before
	public void setUp() {
		AppTestSupport.server();
	}

	@Test
	public void forgotPasswordFromLoginAsksMemberService() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forgetPassword).performClick();
		// follow fails unless the link really started the forgot-password screen.
		ForgotPasswordActivity forgot = AppTestSupport.follow(login, ForgotPasswordActivity.class);
		submit(forgot, "member@cinema.example");
		// The reply comes back over the network after the click, so the test waits for the toast
		// to appear.
		AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Password reset instructions were sent to member@cinema.example.", ShadowToast.getTextOfLatestToast());
		// Only a successful reset closes the screen.
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void forgotPasswordRefusesEmptyEmailAndTellsUnknownOne() {
		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		// A single space counts as empty, so the email is checked after trimming.
		submit(forgot, " ");
		assertEquals("Please enter your email address.", ShadowToast.getTextOfLatestToast());
		// No dialog appears, not even a loading one, because the blank entry is rejected before
		// anything is sent.
		assertNull(ShadowDialog.getLatestDialog());

		// The earlier toast is cleared so the wait below only ends on the service's reply.
		ShadowToast.reset();
		submit(forgot, "nobody@cinema.example");
		AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("This email is not registered.", ShadowToast.getTextOfLatestToast());
		assertFalse(forgot.isFinishing());
	}

	private static void submit(ForgotPasswordActivity forgot, String email) {
		((EditText) forgot.findViewById(R.id.forgotEmailTxt)).setText(email);
		// Pressing submit is all a test needs; the reply is awaited by the caller.
		forgot.findViewById(R.id.forgotSubmitBtn).performClick();
	}
}
