/*
 * Drives the About screen and the screens it opens, checking the intents its rows and contact
 * fields start. It also checks that the cinema sort dialog reorders rows by drag and saves the new
 * order. started() reduces an intent to "action data" so each link is one string comparison.
 * touch() and names() feed MotionEvents to the sort list and read its adapter. The advertise error
 * test clears a field of the shared server data and puts it back in finally, so later tests see
 * the original map.
 */
package com.teldavel.yk.activities;

import static com.teldavel.yk.activities.MovieJobTest.fromMenu;
import static com.teldavel.yk.activities.MovieJobTest.litMenuRow;
import static com.teldavel.yk.activities.MovieJobTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.teldavel.yk.AppTestSupport;
import com.teldavel.yk.R;
import com.teldavel.yk.server.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** About: version, links, the Advertise and Customer Service screens, the cinema sort dialog. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

	@Before
	public void setUp() {
		AppTestSupport.server();
	}

	@Test
	public void aboutFromMenuShowsVersionLinksAndContacts() {
		// fromMenu and litMenuRow come from MovieJobTest. Row 7 opens About, and the lit row shows
		// the menu marks the screen it opened.
		AboutActivity about = fromMenu(7, AboutActivity.class);
		assertEquals(7, litMenuRow(about));
		// The version text is compared literally, so any change to the app's version string must
		// be made here too.
		assertEquals("v2.3.27", text(about.getWindow().getDecorView(), R.id.developerHeaderTxt));

		about.findViewById(R.id.webSiteLayout).performClick();
		// started() consumes the intent it reads, so each click's intent is checked before the
		// next click.
		assertEquals(Intent.ACTION_VIEW + " http://www.silverreel.example/", started(about));
		about.findViewById(R.id.tncLayout).performClick();
		// The terms document is not opened directly. Its address is percent-encoded into the url
		// parameter of an external viewer address.
		assertEquals(Intent.ACTION_VIEW
				+ " http://docs.google.com/viewer?url=http%3A%2F%2Fmobile.silverreel.example%2FMobile%2FTC.rtf",
				started(about));

		about.findViewById(R.id.advertiseLayout).performClick();
		AdvertiseActivity advertise = AppTestSupport.follow(about, AdvertiseActivity.class);
		View a = advertise.getWindow().getDecorView();
		// Advertise contacts arrive asynchronously. A filled phone field shows the reply has been
		// applied to the screen.
		AppTestSupport.idleUntil(() -> text(a, R.id.phoneTxt).length() > 0);
		assertEquals("advertise@cinema.example", text(a, R.id.emailTxt));
		assertEquals("+60312345678", text(a, R.id.phoneTxt));
		assertContacts(advertise, R.id.emailTxt, "advertise@cinema.example", R.id.phoneTxt, "tel:+60312345678");

		about.findViewById(R.id.customerServiceLayout).performClick();
		CustomerServiceActivity service = AppTestSupport.follow(about, CustomerServiceActivity.class);
		assertEquals("customerservice@cinema.example", text(service.getWindow().getDecorView(), R.id.csEmailTxt));
		// The customer service number keeps its spaces in the tel: data, so it is compared exactly
		// as the screen passes it.
		assertContacts(service, R.id.csEmailTxt, "customerservice@cinema.example", R.id.csPhoneTxt,
				"tel:+60 3 0000 0000");
	}

	/** A row dragged in the sort dialog moves there; Back saves the ids in that order and the dialog reopens so. */
	@Test
	public void cinemaOrderDroppedIsSavedAndReopened() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)).setup().get();
		ListView list = openSortDialog(about);
		// With no saved order, the rows come in the server's cinema order.
		assertEquals(Arrays.asList("Central Plaza", "Riverside Mall", "Harbour Point"), names(list));

		// The first row is dragged to the middle of the third. Central Plaza moves to the end and
		// the other two move up.
		View from = list.getChildAt(0), to = list.getChildAt(2);
		touch(list, MotionEvent.ACTION_DOWN, from.getTop() + from.getHeight() / 2);
		touch(list, MotionEvent.ACTION_MOVE, to.getTop() + to.getHeight() / 2);
		touch(list, MotionEvent.ACTION_UP, to.getTop() + to.getHeight() / 2);
		assertEquals(Arrays.asList("Riverside Mall", "Harbour Point", "Central Plaza"), names(list));

		// Back is sent as a down and up pair on the dialog, like a real key press; the dialog
		// closes and saves on it.
		about.sortCinemaDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		about.sortCinemaDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(about.sortCinemaDialog.isShowing());
		// Ids are saved comma-separated in the new order. From the two orders, Central Plaza is
		// 101, Riverside Mall 102 and Harbour Point 103.
		assertEquals("102,103,101", about.getSharedPreferences("GSCMyPrefsFile", Context.MODE_PRIVATE)
				.getString("gscsortcinema", ""));

		// Reopening reads the saved ids, so the dialog shows the dragged order again.
		assertEquals(Arrays.asList("Riverside Mall", "Harbour Point", "Central Plaza"), names(openSortDialog(about)));
	}

	/** A server error on Advertise.xml takes the loading dialog down and tells the user. */
	@Test
	public void advertiseServerErrorIsTold() {
		// Server data is shared between tests, so the original advertise map is kept and restored
		// in finally even when an assertion fails.
		ReplacementServer.Data data = AppTestSupport.server().data();
		Map<String, String> advertise = data.advertise;
		data.advertise = null;
		try {
			AdvertiseActivity screen = Robolectric.buildActivity(AdvertiseActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), AdvertiseActivity.class)).setup().get();
			// The loading dialog is the latest alert at first. A different latest alert means the
			// error alert has been shown.
			AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != screen.dialog);
			assertEquals("Network connection error",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// The error path must also dismiss the loading dialog.
			assertFalse(screen.dialog.isShowing());
		} finally {
			data.advertise = advertise;
		}
	}

	private static ListView openSortDialog(AboutActivity about) {
		// The sort dialog opens asynchronously, so the method waits until it is showing before
		// returning its list.
		about.findViewById(R.id.cinemaLayout).performClick();
		AppTestSupport.idleUntil(() -> about.sortCinemaDialog.isShowing());
		return about.sortCinemaDialog.findViewById(R.id.cinemaSortListView);
	}

	/** Email opens the mail chooser for that address; the phone opens the dialler with the number. */
	private static void assertContacts(Activity screen, int emailId, String email, int phoneId, String tel) {
		screen.findViewById(emailId).performClick();
		// The email click must start a chooser wrapping ACTION_SEND, whose only EXTRA_EMAIL entry
		// is the address.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { email }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		screen.findViewById(phoneId).performClick();
		assertEquals(Intent.ACTION_DIAL + " " + tel, started(screen));
	}

	private static String started(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so consecutive calls read
		// consecutive starts.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next.getAction() + " " + next.getData();
	}

	/** A touch in the left quarter of the list, where DragAndDropListView drags rows. */
	private static void touch(ListView list, int action, int y) {
		long now = SystemClock.uptimeMillis();
		// An x of 5 keeps the touch inside the list's drag zone. Down time and event time are both
		// now, and meta state is 0.
		MotionEvent e = MotionEvent.obtain(now, now, action, 5, y, 0);
		list.dispatchTouchEvent(e);
		// obtain takes the event from a pool, so it is recycled once dispatched.
		e.recycle();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Reads the adapter's items, not the laid-out rows, so rows not on screen are also
			// listed.
			names.add((String) list.getAdapter().getItem(i));
		}
		return names;
	}
}
