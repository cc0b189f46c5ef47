/*
 * Robolectric tests of the seat map that the booking reaches after FasTicket and the guest
 * details. details builds that route, open presses Next and waits for the hall map, seat finds a
 * seat view by its label, and icon reads the drawable resource behind that seat. Tests that place
 * a hold with FastTicketJobTest.hold either cancel it in finally or let it run out by advancing
 * the server clock. The test that changes the server's hall data puts it back in finally. The
 * count text reads chosen/required seats, and the required number counts seats, not tickets.
 */
package com.teldavel.yk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldavel.yk.AppTestSupport;
import com.teldavel.yk.R;
import com.teldavel.yk.server.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Seats: the hall map after FasTicket and the personal details, and its seat counts per category. */
@RunWith(RobolectricTestRunner.class)
public class SeatSelectionJobTest {

	@Before
	public void setUp() {
		// Runs before every test, so the seat map has a server behind it.
		AppTestSupport.server();
	}

	@Test
	public void chosenSeatsAndCountsGoToPayment() throws Exception {
		// Three tickets need 4 seats: Adult 1, Twin 2 and OKU 1, so the counter reads "0/4".
		BookingPersonalDetailActivity details = details("Central Plaza KL", "The Silver Horizon", "Adult", 1, "Twin", 1, "OKU", 1);
		Bundle b = details.getIntent().getBundleExtra("bundle");
		// Holds A5 in hall 101 for the chosen show as another buyer would. The returned booking
		// reference is cancelled in finally.
		String ref = FastTicketJobTest.hold(b.getStringArrayList("arr_showId").get(b.getInt("posSelectedTime")), "101", "A5", "Adult");
		try {
			SeatSelectionActivity seats = open(details);
			assertEquals("0/4", FastTicketJobTest.text(seats, R.id.availableTxt));
			assertEquals(R.drawable.icon_seat_locked, icon(seats, "A5"));
			assertEquals(R.drawable.icon_seat_available, icon(seats, "A6"));
			assertEquals(R.drawable.icon_seat_wheelchair, icon(seats, "A1"));
			assertEquals(R.drawable.icon_seat_twin, icon(seats, "E3"));

			// A5 is held, so clicking it chooses nothing. E1 is a twin seat and brings E2 along,
			// and A1 is the wheelchair seat for the OKU ticket. The result is four seats.
			for (String name : new String[] {"A5", "A3", "E1", "A1"})
				seat(seats, name).performClick();
			assertEquals("4/4", FastTicketJobTest.text(seats, R.id.availableTxt));
			seats.findViewById(R.id.nextBtn).performClick();
			Intent pay = shadowOf(seats).getNextStartedActivity();
			assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
			Bundle paid = pay.getBundleExtra("bundle");
			// The seats arrive sorted and joined with commas, whatever the click order was.
			assertEquals("A1,A3,E1,E2", paid.getString("selected_seat"));
			assertEquals(4, paid.getInt("total_seat"));
			assertEquals("101", paid.getString("cinema_id"));
		} finally {
			// Cancels the hold so A5 is free for later tests.
			FastTicketJobTest.server("/ws_transactions/service.asmx/cancelTransactions?BookingId=" + ref);
		}
	}

	@Test
	public void aSeatHeldByAnotherBuyerIsFreeAgainOnceTheHoldExpires() throws Exception {
		BookingPersonalDetailActivity details = details("Central Plaza KL", "The Silver Horizon", "Adult", 1);
		Bundle b = details.getIntent().getBundleExtra("bundle");
		FastTicketJobTest.hold(b.getStringArrayList("arr_showId").get(b.getInt("posSelectedTime")), "101", "B9", "Adult");
		assertEquals(R.drawable.icon_seat_locked, icon(open(details), "B9"));
		// the 8-minute hold (FinalVar.TIMEOUT) runs out on the server
		AppTestSupport.server().advanceClock(8 * 60 * 1000 + 1000);
		// Opening the map again asks the server again, and B9 now shows as available.
		assertEquals(R.drawable.icon_seat_available, icon(open(details), "B9"));
	}

	@Test
	public void couchSeatsComeInFoursAndAllBoughtSeatsMustBeChosen() {
		// For this test Harbour Point's small hall gets a row of cuddle couches (category 1018) and a ticket for them.
		ReplacementServer.Data data = AppTestSupport.server().data();
		// Each entry is one row of the small hall. In "NNN.CCCC.NNN" the dots are gaps and the Cs
		// are couch seats, which gives B4 to B7 in row B.
		List<String> small = data.layouts.get("small");
		Map<String, String> category = new HashMap<>(Map.of("id", "1018", "name", "Couple Couch", "type", "C"));
		Map<String, String> ticket = new HashMap<>(Map.of("id", "6", "type", "CuddleCouch", "price", "40.00", "tax", "0.00",
				"surcharge", "0.00", "seatcategory", "1018"));
		small.set(1, "NNN.CCCC.NNN");
		data.categories.add(category);
		data.tickets.add(ticket);
		try {
			BookingPersonalDetailActivity details = details("Harbour Point Penang", "Paper Lanterns *", "CuddleCouch", 1, "Adult", 1);
			SeatSelectionActivity seats = open(details);
			// One couch ticket takes 4 seats and one Adult ticket takes 1, so 5 seats are
			// required.
			assertEquals("0/5", FastTicketJobTest.text(seats, R.id.availableTxt));
			seat(seats, "A1").performClick();
			seat(seats, "A2").performClick(); // one Adult ticket, one normal seat
			assertEquals("1/5", FastTicketJobTest.text(seats, R.id.availableTxt));
			seats.findViewById(R.id.nextBtn).performClick();
			// The exact text includes a trailing space.
			assertEquals("You can't proceed before finish seat selection ", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(seats).getNextStartedActivity());

			// One click on a couch seat chooses the whole couch, B4 through B7.
			seat(seats, "B6").performClick();
			assertEquals("A1,B4,B5,B6,B7", FastTicketJobTest.text(seats, R.id.seatTxt));
			seats.findViewById(R.id.nextBtn).performClick();
			assertEquals(5, shadowOf(seats).getNextStartedActivity().getBundleExtra("bundle").getInt("total_seat"));
		} finally {
			// Puts the row, the category and the ticket back, so other tests see the original
			// hall.
			small.set(1, "NNN.NNNN.NNN");
			data.categories.remove(category);
			data.tickets.remove(ticket);
		}
	}

	@Test
	public void zoomStepsThroughItsLevelsAndKeepsChosenSeatsShown() {
		SeatSelectionActivity seats = open(details("Central Plaza KL", "The Silver Horizon", "OKU", 1));
		seat(seats, "A1").performClick();
		// Three zoom-ins reach the largest level, and a fourth leaves the seat width unchanged.
		for (int i = 0; i < 3; i++)
			seats.findViewById(R.id.zoomInBtn).performClick();
		int largest = seat(seats, "A3").getLayoutParams().width;
		seats.findViewById(R.id.zoomInBtn).performClick();
		assertEquals(largest, seat(seats, "A3").getLayoutParams().width);
		seats.findViewById(R.id.zoomOutBtn).performClick();
		assertTrue(seat(seats, "A3").getLayoutParams().width < largest);
		// Redrawing at a new zoom level keeps A1 marked as chosen.
		assertEquals(R.drawable.icon_seat_wheelchair_on, icon(seats, "A1"));
		assertEquals("A1", FastTicketJobTest.text(seats, R.id.seatTxt));
	}

	@Test
	public void hallStatusFailureOffersRetryAndZoomDrawsNoSeats() {
		BookingPersonalDetailActivity details = details("Central Plaza KL", "The Silver Horizon", "Adult", 1);
		// The hall status request fails while the server is down, and the map shows a network
		// error alert.
		AppTestSupport.withServerDown(() -> {
			details.findViewById(R.id.nextBtn).performClick();
			SeatSelectionActivity seats = AppTestSupport.follow(details, SeatSelectionActivity.class);
			AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "Network connection error".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			// With no hall data loaded, zooming draws no rows.
			seats.findViewById(R.id.zoomInBtn).performClick();
			assertEquals(0, ((ViewGroup) seats.findViewById(R.id.seatTable)).getChildCount());
		});
	}

	/** FasTicket from the menu: cinema, today, movie, first time, the tickets, credit card; then the guest details. */
	private static BookingPersonalDetailActivity details(String cinema, String movie, Object... tickets) {
		FastTicketActivity ft = FastTicketJobTest.openFromMenu();
		FastTicketJobTest.chooseShow(ft, cinema, movie, 0);
		// The tickets are given as name and count pairs, for example "Adult", 1.
		FastTicketJobTest.choose(ft, R.id.ticketSelectionTxt, R.id.ticketTypeTxt, R.id.ticketSpinner, tickets);
		FastTicketJobTest.pick(ft, R.id.paymentSelectionTxt, "Credit Card");
		ft.findViewById(R.id.nextBtn).performClick();
		return FastTicketJobTest.asGuest(ft);
	}

	/** Next on the personal details, then waits for the hall map. */
	private static SeatSelectionActivity open(BookingPersonalDetailActivity details) {
		details.findViewById(R.id.nextBtn).performClick();
		SeatSelectionActivity seats = AppTestSupport.follow(details, SeatSelectionActivity.class);
		// The map loads asynchronously, so the test waits until the table has at least one row.
		AppTestSupport.idleUntil(() -> ((ViewGroup) seats.findViewById(R.id.seatTable)).getChildCount() > 0);
		return seats;
	}

	/**
	 * Scans every row of the seat table and treats each cell as a TextView labelled with its seat
	 * name.
	 */
	private static View seat(Activity seats, String name) {
		ViewGroup table = seats.findViewById(R.id.seatTable);
		for (int r = 0; r < table.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) table.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++)
				if (((TextView) row.getChildAt(c)).getText().toString().equals(name))
					return row.getChildAt(c);
		}
		// Fails the test with the missing name instead of returning null.
		throw new AssertionError("no seat " + name);
	}

	private static int icon(Activity seats, String name) {
		// The resource id that the seat's background drawable was created from, compared against
		// the seat icons.
		return shadowOf(seat(seats, name).getBackground()).getCreatedFromResId();
	}
}
