/*
 * Drives the ticket step of a movie booking through Robolectric. openFromMovieBooking walks from
 * the Movies list through the booking and guest-details screens to TicketSelectionActivity. The
 * tests then set spinner quantities with FastTicketJobTest helpers and press Next. One test checks
 * the totals, the bundle handed to SeatSelectionActivity and the quantities kept in the
 * TicketPricing singleton. The other checks that Next stays put, with a toast, for unaccompanied
 * children or more than six seats.
 */
package com.teldavel.yk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.teldavel.yk.AppTestSupport;
import com.teldavel.yk.R;
import com.teldavel.yk.data.TicketPricing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Tickets: quantities per ticket type and combos after the personal details of a movie booking. */
@RunWith(RobolectricTestRunner.class)
public class TicketSelectionJobTest {

	@Before
	public void setUp() {
		AppTestSupport.server();
	}

	@Test
	public void ticketsOfAMovieBookingGoToSeats() {
		TicketSelectionActivity tickets = openFromMovieBooking();
		// On this booking path the combo section is shown, so combos can be picked below.
		assertEquals(View.VISIBLE, tickets.findViewById(R.id.comboLayout).getVisibility());
		FastTicketJobTest.setSpinners(tickets.findViewById(R.id.ticketContentLayout), R.id.ticketTypeTxt, R.id.ticketSpinner,
				"Adult", 1, "Twin", 1);
		FastTicketJobTest.setSpinners(tickets.findViewById(R.id.comboContentLayout), R.id.comboTypeTxt, R.id.comboSpinner,
				"Popcorn Combo", 2);
		// Each Twin step counts two seats, so Adult 1 plus Twin 1 gives 1 + 2 = 3.
		assertEquals("3 seat(s)", FastTicketJobTest.text(tickets, R.id.totalTicketTxt));
		assertEquals("2 set(s)", FastTicketJobTest.text(tickets, R.id.totalComboTxt));

		tickets.findViewById(R.id.nextBtn).performClick();
		// The booking data reaches the seat screen in the intent's "bundle" extra.
		Bundle b = AppTestSupport.follow(tickets, SeatSelectionActivity.class).getIntent().getBundleExtra("bundle");
		assertEquals(2, b.getInt("passed_from"));
		assertEquals("1001", b.getString("movie_code"));
		TicketPricing tp = TicketPricing.getTicketPricingObject();
		// TicketPricing is a shared singleton that keeps quantities as strings, so counts compare
		// as "1" and "2".
		assertEquals("1", tp.arrTicketPricing.get(0).getTicketPurchased());
		assertEquals("2", tp.arrTicketPricing.get(3).getTicketPurchased());
		assertEquals("2", tp.arrComboPricing.get(0).getAmount_purchased());
	}

	@Test
	public void nextHoldsToOneToSixTicketsWithChildrenAccompanied() {
		TicketSelectionActivity tickets = openFromMovieBooking();
		ViewGroup rows = tickets.findViewById(R.id.ticketContentLayout);
		// Two children and no other ticket: Next must refuse with a toast and start nothing.
		FastTicketJobTest.setSpinners(rows, R.id.ticketTypeTxt, R.id.ticketSpinner, "Children", 2);
		tickets.findViewById(R.id.nextBtn).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("child ticket"));
		assertNull(shadowOf(tickets).getNextStartedActivity());

		// Twin counts two seats a step: 3 steps and one child make 7.
		FastTicketJobTest.setSpinners(rows, R.id.ticketTypeTxt, R.id.ticketSpinner, "Children", 1, "Twin", 3);
		assertEquals("7 seat(s)", FastTicketJobTest.text(tickets, R.id.totalTicketTxt));
		// Clears the child-ticket toast so the check below sees only the toast from this click.
		ShadowToast.reset();
		tickets.findViewById(R.id.nextBtn).performClick();
		assertEquals("The maximum number of tickets are 6", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tickets).getNextStartedActivity());

		// With Children back to 0, Twin 3 makes 3 × 2 = 6 seats, the top of the range, so Next
		// goes on.
		FastTicketJobTest.setSpinners(rows, R.id.ticketTypeTxt, R.id.ticketSpinner, "Children", 0);
		tickets.findViewById(R.id.nextBtn).performClick();
		AppTestSupport.follow(tickets, SeatSelectionActivity.class);
	}

	/** Buy on the Movies screen's first film; its first date, cinema and time, credit card; then the guest details. */
	private static TicketSelectionActivity openFromMovieBooking() {
		MovieActivity movies = Robolectric.buildActivity(MovieActivity.class).setup().get();
		ListView list = movies.findViewById(R.id.movieListView);
		// The rows arrive only later, and getView(0, …) below needs at least one.
		AppTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Builds row 0 through the adapter and clicks its buy button, like a tap on the first
		// film.
		list.getAdapter().getView(0, null, list).findViewById(R.id.buyMovieBtn).performClick();
		BookingFromMovieActivity booking = AppTestSupport.follow(movies, BookingFromMovieActivity.class);
		FastTicketJobTest.pick(booking, R.id.dateSelectionTxt, 0);
		// The cinema picker can stay disabled for a while after the date pick, so the test waits
		// for it.
		AppTestSupport.idleUntil(() -> booking.findViewById(R.id.cinemaSelectionTxt).isEnabled());
		FastTicketJobTest.pick(booking, R.id.cinemaSelectionTxt, 0);
		FastTicketJobTest.pick(booking, R.id.timeSelectionTxt, 0);
		FastTicketJobTest.pick(booking, R.id.paymentSelectionTxt, "Credit Card");
		booking.findViewById(R.id.nextBtn).performClick();
		BookingPersonalDetailActivity details = FastTicketJobTest.asGuest(booking);
		details.findViewById(R.id.nextBtn).performClick();
		return AppTestSupport.follow(details, TicketSelectionActivity.class);
	}
}
