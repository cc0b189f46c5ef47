/*
 * Books through the one-screen FasTicket flow in Robolectric, opened from the home screen's menu.
 * The screen is driven row by row: cinema, date, movie and time each open a list dialog. Ticket
 * and combo rows open spinner dialogs that are set through name and step pairs. Next is either
 * refused with a toast or passes to the login screen, which receives the bundle and the shared
 * TicketPricing counts. The static helpers (openFromMenu, pick, choose, asGuest, hold, server) are
 * written for other tests to reuse. Every test re-opens the screen from the menu, so each starts
 * clean.
 */
package com.teldavel.yk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teldavel.yk.AppTestSupport;
import com.teldavel.yk.GSCApplication;
import com.teldavel.yk.R;
import com.teldavel.yk.data.TicketPricing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

/** FasTicket: the one-screen booking from the menu, and the ticket rules it applies on Next. */
@RunWith(RobolectricTestRunner.class)
public class FastTicketJobTest {

	@Before
	public void setUp() {
		// Only the call's effect is needed here; the returned server is reached again through the
		// same call where the tests need it.
		AppTestSupport.server();
	}

	@Test
	public void fasTicketFromMenuTakesTheBookingToLogin() {
		FastTicketActivity ft = openFromMenu();
		chooseShow(ft, "Central Plaza KL", "The Silver Horizon", 0);
		// The trailing arguments come in pairs: Adult is set to step 1 and Twin to step 1.
		choose(ft, R.id.ticketSelectionTxt, R.id.ticketTypeTxt, R.id.ticketSpinner, "Adult", 1, "Twin", 1);
		// One Twin step counts two seats, so a single step shows as "Twin 2 seat(s)".
		assertEquals("Adult 1 seat(s), Twin 2 seat(s)", text(ft, R.id.ticketSelectionTxt));
		choose(ft, R.id.comboSelectionTxt, R.id.comboTypeTxt, R.id.comboSpinner, "Popcorn Combo", 1);
		pick(ft, R.id.paymentSelectionTxt, "Credit Card");
		// The combo row stays visible with Credit Card; the e-Voucher test below shows it hidden.
		assertEquals(View.VISIBLE, ft.findViewById(R.id.comboSelectionLayout).getVisibility());

		ft.findViewById(R.id.nextBtn).performClick();
		Bundle b = AppTestSupport.follow(ft, LoginBookingActivity.class).getIntent().getBundleExtra("bundle");
		// The value 3 marks this FasTicket flow; the movie-first flow sends 2.
		assertEquals(3, b.getInt("passed_from"));
		assertEquals("101", b.getString("cinema_id"));
		assertEquals("1001", b.getString("movie_code"));
		assertEquals("1130", b.getString("selected_time"));
		assertEquals("4", b.getString("paymentType"));
		TicketPricing tp = TicketPricing.getTicketPricingObject();
		// Purchased counts are stored as strings. The entry at index 3 records 2, the seats of the
		// one Twin step, not the step itself.
		assertEquals("1", tp.arrTicketPricing.get(0).getTicketPurchased());
		assertEquals("2", tp.arrTicketPricing.get(3).getTicketPurchased());
		assertEquals("1", tp.arrComboPricing.get(0).getAmount_purchased());
	}

	@Test
	public void nextHoldsToOneToSixTicketsWithChildrenAccompanied() {
		FastTicketActivity ft = openFromMenu();
		chooseShow(ft, "Central Plaza KL", "The Silver Horizon", 0);
		// Only children are chosen, which the check on Next refuses.
		choose(ft, R.id.ticketSelectionTxt, R.id.ticketTypeTxt, R.id.ticketSpinner, "Children", 2);
		pick(ft, R.id.paymentSelectionTxt, "PayPal");
		ft.findViewById(R.id.nextBtn).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("child ticket"));
		assertNull(shadowOf(ft).getNextStartedActivity());

		// Twin counts two seats a step: 3 steps and one child make 7.
		choose(ft, R.id.ticketSelectionTxt, R.id.ticketTypeTxt, R.id.ticketSpinner, "Children", 1, "Twin", 3);
		// The old toast is cleared so the next check sees only the message from this press of
		// Next.
		ShadowToast.reset();
		ft.findViewById(R.id.nextBtn).performClick();
		// One child plus three Twin steps of two seats each makes 7 seats, which is over the
		// limit.
		assertEquals("The maximum number of tickets are 6", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(ft).getNextStartedActivity());

		// With Children back at 0, three Twin steps give exactly 6 seats. That is the maximum, and
		// it is allowed.
		choose(ft, R.id.ticketSelectionTxt, R.id.ticketTypeTxt, R.id.ticketSpinner, "Children", 0);
		assertEquals("Twin 6 seat(s)", text(ft, R.id.ticketSelectionTxt));
		ft.findViewById(R.id.nextBtn).performClick();
		// follow fails unless the login screen was started, so reaching this line proves Next went
		// through.
		AppTestSupport.follow(ft, LoginBookingActivity.class);
	}

	@Test
	public void nextWaitsForATimeAndAnAdultFilmStillAsksForLogin() {
		FastTicketActivity ft = openFromMenu();
		// A cinema, a date and a movie are picked, but no time, so Next must still do nothing.
		pick(ft, R.id.cinemaSelectionTxt, "Central Plaza KL");
		pick(ft, R.id.dateSelectionTxt, 0);
		AppTestSupport.idleUntil(() -> ft.findViewById(R.id.movieSelectionTxt).isEnabled());
		pick(ft, R.id.movieSelectionTxt, "Night Shift");
		ft.findViewById(R.id.nextBtn).performClick();
		assertNull(shadowOf(ft).getNextStartedActivity());

		// Picking a time is what lets the ticket row be enabled, once the prices load.
		pick(ft, R.id.timeSelectionTxt, 0);
		AppTestSupport.idleUntil(() -> ft.findViewById(R.id.ticketSelectionTxt).isEnabled());
		choose(ft, R.id.ticketSelectionTxt, R.id.ticketTypeTxt, R.id.ticketSpinner, "Adult", 2);
		choose(ft, R.id.comboSelectionTxt, R.id.comboTypeTxt, R.id.comboSpinner, "Popcorn Combo", 1);
		pick(ft, R.id.paymentSelectionTxt, "e-Voucher");
		// Switching to e-Voucher hides the combo row even though a combo was chosen just before.
		assertEquals(View.GONE, ft.findViewById(R.id.comboSelectionLayout).getVisibility());

		ft.findViewById(R.id.nextBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alertProceedDialogButton).performClick(); // 4DX guidelines
		ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept).performClick(); // rated 18
		Bundle b = AppTestSupport.follow(ft, LoginBookingActivity.class).getIntent().getBundleExtra("bundle");
		// e-Voucher is sent as "3", while Credit Card in the first test is sent as "4".
		assertEquals("3", b.getString("paymentType"));
		// The combo chosen before switching to e-Voucher is not carried into the pricing object.
		assertTrue(TicketPricing.getTicketPricingObject().arrComboPricing.isEmpty());
	}

	@Test
	public void soldOutShowIsToldAndTheLoadingEnds() throws Exception {
		// 50010 is Paper Lanterns at 10:00 today in Central Plaza's HALL 2 (small, 30 seats): all held by another buyer.
		StringBuilder seats = new StringBuilder(), types = new StringBuilder();
		// Builds the 30 ids A1 to C10 and a matching list of 30 "Adult" types, both comma-joined
		// without a leading comma.
		for (char row = 'A'; row <= 'C'; row++)
			for (int n = 1; n <= 10; n++) {
				seats.append(seats.length() > 0 ? "," : "").append(row).append(n);
				types.append(types.length() > 0 ? ",Adult" : "Adult");
			}
		// The seats are taken before the screen opens, so the show is already full when its time
		// is picked.
		String ref = hold("50010", "101", seats.toString(), types.toString());
		try {
			FastTicketActivity ft = openFromMenu();
			// A negative time leaves the time unpicked, so the test can pick it itself and wait
			// for the toast instead of the ticket row.
			chooseShow(ft, "Central Plaza KL", "Paper Lanterns *", -1);
			pick(ft, R.id.timeSelectionTxt, 0);
			// This waits for whichever toast comes first, which must be the sold-out message.
			AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("Sold Out", ShadowToast.getTextOfLatestToast());
			Dialog loading = ShadowDialog.getLatestDialog();
			// The latest dialog is the loading dialog; it must be closed once the sold-out answer
			// arrives.
			assertTrue(loading instanceof ProgressDialog);
			assertFalse(loading.isShowing());
			assertFalse(ft.findViewById(R.id.ticketSelectionTxt).isEnabled());
		} finally {
			// Cancelling the held booking in finally frees the 30 seats even when an assertion
			// fails, so other tests find the show open.
			server("/ws_transactions/service.asmx/cancelTransactions?BookingId=" + ref);
		}
	}

	/** The menu's FasTicket row, from the home screen's action-bar button (its inbox popup already seen in this run). */
	static FastTicketActivity openFromMenu() {
		((GSCApplication) RuntimeEnvironment.getApplication()).hasShowPopup = true;
		// The menu is reached the way a user reaches it: from the home screen.
		Activity home = Robolectric.buildActivity(PromotionActivity.class).setup().get();
		// Lets the home screen finish laying out before its action-bar button is clicked.
		AppTestSupport.idleFor(100);
		home.getWindow().getDecorView().findViewById(R.id.actionbarDrawerBtn).performClick();
		ListView rows = home.getWindow().getDecorView().findViewById(R.id.right_drawer);
		// The menu is clicked by position, so this checks first that position 5 really is
		// FasTicket.
		assertEquals("FasTicket", rows.getAdapter().getItem(5));
		rows.performItemClick(null, 5, 5);
		FastTicketActivity ft = AppTestSupport.follow(home, FastTicketActivity.class);
		// The cinema row is enabled once the screen's first data has loaded; callers start picking
		// only after that.
		AppTestSupport.idleUntil(() -> ft.findViewById(R.id.cinemaSelectionTxt).isEnabled());
		return ft;
	}

	/** Picks the cinema, today, the movie and the time at that place (none when negative); waits for the prices. */
	static void chooseShow(FastTicketActivity ft, String cinema, String movie, int time) {
		// Today is taken to be the first entry in the date list.
		pick(ft, R.id.cinemaSelectionTxt, cinema);
		pick(ft, R.id.dateSelectionTxt, 0);
		// The movie row is enabled only after the cinema and date lookup has returned.
		AppTestSupport.idleUntil(() -> ft.findViewById(R.id.movieSelectionTxt).isEnabled());
		pick(ft, R.id.movieSelectionTxt, movie);
		if (time >= 0) {
			// time is a position in the time list, not a clock value.
			pick(ft, R.id.timeSelectionTxt, time);
			// The ticket row is enabled when the show's prices arrive.
			AppTestSupport.idleUntil(() -> ft.findViewById(R.id.ticketSelectionTxt).isEnabled());
		}
	}

	/** Clicks a selection row and the entry at that place of the list dialog it opens. */
	static void pick(Activity a, int row, int position) {
		a.findViewById(row).performClick();
		// The list is taken from the most recently shown dialog, so the row's click must have
		// opened it.
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		list.performItemClick(null, position, position);
		// Idles briefly so the main-looper work posted by the item click runs before the caller
		// continues.
		AppTestSupport.idleFor(10);
	}

	/** As pick, for the entry with that text; waits for the row to be enabled first. */
	static void pick(Activity a, int row, String entry) {
		// Rows enable only after their data loads, so clicking too early would open no list.
		AppTestSupport.idleUntil(() -> a.findViewById(row).isEnabled());
		a.findViewById(row).performClick();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (entry.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
				AppTestSupport.idleFor(10);
				return;
			}
		// If no entry matches, the test fails and the missing label is named in the message.
		throw new AssertionError(entry + " not listed");
	}

	/** Opens the ticket or combo dialog of a row, sets the named spinners to those steps and presses OK. */
	static void choose(Activity a, int row, int nameId, int spinnerId, Object... nameAndStep) {
		a.findViewById(row).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Ticket and combo dialogs both keep their rows in ticketSelectionLayout; only the name
		// and spinner ids differ.
		setSpinners(d.findViewById(R.id.ticketSelectionLayout), nameId, spinnerId, nameAndStep);
		d.findViewById(R.id.okButton).performClick();
		// Gives the OK handler time to update the row's summary text before the caller reads it.
		AppTestSupport.idleFor(10);
	}

	/** Sets the spinner of each row whose name view shows a given name to the step that follows it. */
	static void setSpinners(ViewGroup rows, int nameId, int spinnerId, Object... nameAndStep) {
		// Even indexes hold names and odd indexes hold Integer steps; for example ("Children", 1,
		// "Twin", 3). An odd-length array or a non-Integer step throws. Every row whose name
		// matches is set, not just the first.
		for (int k = 0; k < nameAndStep.length; k += 2)
			for (int i = 0; i < rows.getChildCount(); i++)
				if (((TextView) rows.getChildAt(i).findViewById(nameId)).getText().toString().equals(nameAndStep[k]))
					((Spinner) rows.getChildAt(i).findViewById(spinnerId)).setSelection((Integer) nameAndStep[k + 1]);
		// Gives the spinner listeners time to run so the totals follow the new selections.
		AppTestSupport.idleFor(100);
	}

	/** Skips the login the last screen opened and fills valid guest details with the terms agreed. */
	static BookingPersonalDetailActivity asGuest(Activity from) {
		LoginBookingActivity login = AppTestSupport.follow(from, LoginBookingActivity.class);
		// Skipping login brings up a prompt; its b2 button is pressed before the details screen is
		// reached.
		login.findViewById(R.id.skipBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.b2).performClick();
		BookingPersonalDetailActivity details = AppTestSupport.follow(login, BookingPersonalDetailActivity.class);
		((TextView) details.findViewById(R.id.nameEdit)).setText("Lee Mei Ling");
		((TextView) details.findViewById(R.id.emailEdit)).setText("guest@mail.example");
		((TextView) details.findViewById(R.id.mobileEdit)).setText("0123456789");
		((TextView) details.findViewById(R.id.icEdit)).setText("900101145566");
		((CheckBox) details.findViewById(R.id.tncCheck)).setChecked(true);
		// The details are filled but not submitted; pressing continue is left to the caller.
		return details;
	}

	/** Holds seats of a show for another buyer through the server's own booking call; returns the booking id. */
	static String hold(String show, String cinema, String seats, String types) throws Exception {
		// numseats is the number of comma-separated seats, 30 for the sold-out test.
		String xml = server("/ws_transactions/service.asmx/initSalesTransactionEpay?showid=" + show + "&locationid=" + cinema
				+ "&numseats=" + seats.split(",").length + "&seats=" + seats + "&tickettype=" + types);
		// With (?s) the greedy leading .* crosses lines and captures the digits of the last
		// ReferenceNo attribute. If the pattern does not match, the whole reply is returned
		// unchanged.
		return xml.replaceFirst("(?s).*ReferenceNo=\"(\\d+)\".*", "$1");
	}

	static String server(String pathAndQuery) throws Exception {
		// The request goes straight to the test server's base URL, not through the app.
		// try-with-resources closes the stream, and the body is decoded as UTF-8.
		try (InputStream in = new URL(AppTestSupport.server().getBaseUrl() + pathAndQuery).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	static String text(Activity a, int id) {
		// The text is trimmed, so padding in a summary row does not affect the comparisons.
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}
}
