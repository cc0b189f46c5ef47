/*
 * Tests of logging in during a booking and of the personal details screen, both as part of a
 * booking and opened from the menu. Two preference files carry the state. "MyPrefs" holds the
 * member login (status, emailAddress, passwordNum, contactNo), and "GSCMyPrefsFile" holds the
 * saved guest details (gscname, gscemail, gscmobile, gscic). setUp clears both, so each test
 * starts with no login and no saved guest unless it seeds them itself. Booking tests reach the
 * login through bookAsGuest, which reuses the movie and cinema booking helpers; profile tests open
 * the screen with a bare intent. The test that edits the server's member record puts the original
 * back in finally.
 */
package com.teldavel.yk.activities;

import static com.teldavel.yk.activities.BookingFromCinemaJobTest.open;
import static com.teldavel.yk.activities.BookingFromCinemaJobTest.pick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.teldavel.yk.AppTestSupport;
import com.teldavel.yk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** Login during a booking, then the personal details (loaded, saved, validated) and on to the tickets. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDetailsJobTest {
    /**
     * Member login preferences; the screen reads the stored email, password and status from here.
     */
    private SharedPreferences myPrefs;
    /**
     * Guest detail preferences, written by Save and by the booking flow.
     */
    private SharedPreferences guestPrefs;

    @Before
    public void setUp() {
        AppTestSupport.server();
        myPrefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        guestPrefs = RuntimeEnvironment.getApplication().getSharedPreferences("GSCMyPrefsFile", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the cleared files are in place before any activity
        // reads them.
        myPrefs.edit().clear().commit();
        guestPrefs.edit().clear().commit();
    }

    @Test
    public void memberLogsInDuringABookingAndGoesOnToTickets() {
        LoginBookingActivity login = bookAsGuest();
        ((EditText) login.findViewById(R.id.emailET)).setText("member@cinema.example");
        ((EditText) login.findViewById(R.id.passwordET)).setText("secret123");
        login.findViewById(R.id.loginbtn).performClick();
        // Login is an asynchronous server call, so the test waits until the login screen starts
        // its next activity.
        AppTestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("Successful", myPrefs.getString("status", ""));

        BookingPersonalDetailActivity details = AppTestSupport.follow(login, BookingPersonalDetailActivity.class);
        EditText name = details.findViewById(R.id.nameEdit);
        // The member's profile loads from the server after the screen opens, so the test polls
        // until the name field holds it.
        AppTestSupport.idleUntil(() -> name.getText().toString().equals("Aminah Tan"));
        assertEquals("900520145678", ((EditText) details.findViewById(R.id.icEdit)).getText().toString());
        View next = details.findViewById(R.id.nextBtn);
        assertEquals(View.VISIBLE, next.getVisibility());

        next.performClick();
        Intent tickets = shadowOf(details).getNextStartedActivity();
        assertEquals(TicketSelectionActivity.class.getName(), tickets.getComponent().getClassName());
        Bundle b = tickets.getBundleExtra("bundle");
        // Values carried from the chosen show. Movie 1001 at 11:30 becomes selected_time "1130",
        // and passed_from is 2 for this path.
        assertEquals(2, b.getInt("passed_from"));
        assertEquals("1001", b.getString("movie_code"));
        assertEquals("1130", b.getString("selected_time"));
        // Going on to tickets copies the member's mobile number into the guest preferences.
        assertEquals("0123456789", guestPrefs.getString("gscmobile", ""));
    }

    @Test
    public void guestTapsSkipAndGoesOnWithSavedDetails() {
        // Seeds every guest field, so after Skip the details screen can show them and Next can
        // pass.
        guestPrefs.edit().putString("gscname", "Lee Wei").putString("gscemail", "lee@mail.example")
                .putString("gscmobile", "0167778888").putString("gscic", "A1234567").commit();
        LoginBookingActivity login = bookAsGuest();
        // Skip is pressed with real touch events through tap instead of performClick.
        tap(login.findViewById(R.id.skipBtn));
        // Button b2 of the dialog that Skip opens carries on as a guest.
        ShadowDialog.getLatestDialog().findViewById(R.id.b2).performClick();

        BookingPersonalDetailActivity details = AppTestSupport.follow(login, BookingPersonalDetailActivity.class);
        assertEquals("Lee Wei", ((EditText) details.findViewById(R.id.nameEdit)).getText().toString());
        details.findViewById(R.id.nextBtn).performClick();
        Intent tickets = shadowOf(details).getNextStartedActivity();
        assertEquals(TicketSelectionActivity.class.getName(), tickets.getComponent().getClassName());
        // Without a login the ticket bundle carries paymentType "0".
        assertEquals("0", tickets.getBundleExtra("bundle").getString("paymentType"));
    }

    @Test
    public void guestSaveValidatesTheDetails() {
        // Opened from the menu without a booking, so the fields are editable for a guest.
        BookingPersonalDetailActivity details = profileFromMenu();
        View save = details.findViewById(R.id.saveBtn);
        CheckBox tnc = details.findViewById(R.id.tncCheck);
        assertTrue(((EditText) details.findViewById(R.id.nameEdit)).isEnabled());
        tnc.setChecked(true);
        // The mobile "12345" has 5 characters, below the minimum of 7.
        fill(details, "Lee Wei", "lee@mail.example", "12345", "A1234567");
        save.performClick();
        assertEquals("Phone minimum length is 7 characters", ShadowToast.getTextOfLatestToast());
        // "lee@mail" has no dot after the @ part and fails the email format check.
        fill(details, "Lee Wei", "lee@mail", "0167778888", "A1234567");
        save.performClick();
        assertEquals("Please fill the email with correct format", ShadowToast.getTextOfLatestToast());
        // Valid details with the terms unchecked are still refused.
        tnc.setChecked(false);
        fill(details, "Lee Wei", "lee@mail.example", "0167778888", "A1234567");
        save.performClick();
        assertEquals("You must agree with terms and conditions before proceed", ShadowToast.getTextOfLatestToast());
        // None of the three refused saves wrote anything to the guest file.
        assertNull(guestPrefs.getString("gscname", null));

        tnc.setChecked(true);
        save.performClick();
        assertEquals("Save Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Lee Wei", guestPrefs.getString("gscname", null));
        assertEquals("0167778888", guestPrefs.getString("gscmobile", null));
    }

    @Test
    public void rejectedStoredLoginShowsTheSavedGuestDetails() {
        // The stored password differs from the server's "secret123", so the automatic login is
        // rejected.
        myPrefs.edit().putString("emailAddress", "member@cinema.example").putString("passwordNum", "changed")
                .putString("status", "Successful").commit();
        guestPrefs.edit().putString("gscname", "Lee Wei").commit();
        showsSavedGuestDetails();
    }

    @Test
    public void unreachableProfileServiceShowsTheSavedGuestDetails() {
        myPrefs.edit().putString("emailAddress", "member@cinema.example").putString("passwordNum", "secret123")
                .putString("status", "Successful").commit();
        guestPrefs.edit().putString("gscname", "Lee Wei").commit();
        // The same check runs while the server cannot be reached.
        AppTestSupport.withServerDown(PersonalDetailsJobTest::showsSavedGuestDetails);
    }

    /**
     * Shared check: when loading the profile fails, the screen falls back to the saved guest name
     * and dismisses every dialog it opened.
     */
    private static void showsSavedGuestDetails() {
        BookingPersonalDetailActivity details = profileFromMenu();
        EditText name = details.findViewById(R.id.nameEdit);
        AppTestSupport.idleUntil(() -> name.getText().length() > 0);
        assertEquals("Lee Wei", name.getText().toString());
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("loading dialog left up", shown.isShowing());
        }
    }

    @Test
    public void memberSaveUpdatesTheProfileKeepingTheRest() {
        // This is the live member record held by the server, so the app's update changes this same
        // map.
        Map<String, String> member = AppTestSupport.server().data().members.get(0);
        // A copy of the record is kept for the restore in finally.
        Map<String, String> kept = new LinkedHashMap<>(member);
        myPrefs.edit().putString("emailAddress", "member@cinema.example").putString("passwordNum", "secret123")
                .putString("status", "Successful").commit();
        try {
            BookingPersonalDetailActivity details = profileFromMenu();
            EditText mobile = details.findViewById(R.id.mobileEdit);
            AppTestSupport.idleUntil(() -> mobile.getText().toString().equals("0123456789"));
            // The member's fields need Edit before they can be changed.
            details.findViewById(R.id.editBtn).performClick();
            mobile.setText("0198765432");
            ((CheckBox) details.findViewById(R.id.tncCheck)).setChecked(true);
            details.findViewById(R.id.saveBtn).performClick();
            AppTestSupport.idleUntil(() -> "Save Successfully".equals(ShadowToast.getTextOfLatestToast()));

            assertEquals("0198765432", member.get("MobileNo"));
            // The update changes only the mobile number; gender and date of birth must come back
            // unchanged.
            assertEquals("F", member.get("Gender"));
            assertEquals("05/20/1990", member.get("DOB"));
            assertEquals("0198765432", myPrefs.getString("contactNo", ""));
        } finally {
            // Restores the record in place, because other tests read the same map object from the
            // server data.
            member.clear();
            member.putAll(kept);
        }
    }

    /**
     * Sends a down touch and, 50 ms later, an up touch at (1,1), then idles 200 ms so the handlers
     * run.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        AppTestSupport.idleFor(200);
    }

    /** The menu's profile row (SlidingMenuDrawer row 9 / the name header): the screen without a booking. */
    private static BookingPersonalDetailActivity profileFromMenu() {
        // An explicit intent with no bundle extra opens the screen outside a booking.
        return Robolectric.buildActivity(BookingPersonalDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookingPersonalDetailActivity.class)).setup().get();
    }

    /**
     * Overwrites all four fields, so each save sees exactly the values passed in.
     */
    private static void fill(BookingPersonalDetailActivity details, String name, String email, String mobile, String ic) {
        ((EditText) details.findViewById(R.id.nameEdit)).setText(name);
        ((EditText) details.findViewById(R.id.emailEdit)).setText(email);
        ((EditText) details.findViewById(R.id.mobileEdit)).setText(mobile);
        ((EditText) details.findViewById(R.id.icEdit)).setText(ic);
    }

    /** A guest books The Silver Horizon at Central Plaza KL, 11:30, from the Movies screen; Next opens the login. */
    private static LoginBookingActivity bookAsGuest() {
        BookingFromMovieActivity booking = BookingFromMovieJobTest.chooseShow();
        // PayPal is chosen as the payment type before Next.
        pick(open(booking.findViewById(R.id.paymentSelectionTxt)), "PayPal");
        booking.findViewById(R.id.nextBtn).performClick();
        return AppTestSupport.follow(booking, LoginBookingActivity.class);
    }
}
