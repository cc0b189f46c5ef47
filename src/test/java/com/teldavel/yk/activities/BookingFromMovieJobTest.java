/*
 * Drives the buy-from-a-movie booking in Robolectric against the shared test server. chooseShow
 * opens the movie list, presses the buy button on the named film, then works through the date,
 * cinema and time pickers until the payment row is enabled. Each test then picks a payment and
 * presses Next, and checks one of three things: the bundle handed to the login screen, the day
 * label on a show after midnight, or that a forced update stops Next. The list helpers open, items
 * and pick come from BookingFromCinemaJobTest. Price counts are read through the static
 * TicketPricing.getTicketPricingObject() after Next.
 */
package com.teldavel.yk.activities;

import static com.teldavel.yk.activities.BookingFromCinemaJobTest.open;
import static com.teldavel.yk.activities.BookingFromCinemaJobTest.items;
import static com.teldavel.yk.activities.BookingFromCinemaJobTest.pick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavel.yk.AppTestSupport;
import com.teldavel.yk.R;
import com.teldavel.yk.data.TicketPricing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** Buy on a movie, then date, cinema, time and payment; Next goes on with the bundle. */
@RunWith(RobolectricTestRunner.class)
public class BookingFromMovieJobTest {

    @Before
    public void setUp() {
        // Only the call's effect is needed here, so the returned server is not kept; later tests
        // reach it the same way through AppTestSupport.server().
        AppTestSupport.server();
        // a guest: no stored login
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void buyOnAMovieGoesToLoginWithTheBooking() {
        // chooseShow leaves the booking on The Silver Horizon, Central Plaza KL, 11:30, with the
        // payment row just enabled.
        BookingFromMovieActivity booking = chooseShow();
        ListView payments = open(booking.findViewById(R.id.paymentSelectionTxt));
        // The list is read before anything is picked, so this check sees every payment entry the
        // screen offers.
        assertTrue("and_cc is Y", items(payments.getAdapter()).contains("Credit Card"));
        pick(payments, "PayPal");

        booking.findViewById(R.id.nextBtn).performClick();
        // getNextStartedActivity takes the intent off Robolectric's record, so a second call would
        // return a later intent or null.
        Intent next = shadowOf(booking).getNextStartedActivity();
        assertEquals(LoginBookingActivity.class.getName(), next.getComponent().getClassName());
        Bundle b = next.getBundleExtra("bundle");
        // The value 2 is what this movie-first flow sends; FastTicketJobTest expects 3 from its
        // flow.
        assertEquals(2, b.getInt("passed_from"));
        assertEquals("0", b.getString("paymentType"));
        assertEquals("1001", b.getString("movie_code"));
        assertEquals("101", b.getString("cinema_id"));
        assertEquals("Central Plaza KL", b.getString("cinema_name"));
        assertEquals("1130", b.getString("selected_time"));
        // The hall id is looked up by posSelectedTime in the parallel arr_hallId list. This also
        // proves the index points at the 11:30 show in HALL 1.
        assertEquals("11", b.getStringArrayList("arr_hallId").get(b.getInt("posSelectedTime")));
        // The show's prices must already be loaded: five ticket entries and two combo entries.
        assertEquals(5, TicketPricing.getTicketPricingObject().arrTicketPricing.size());
        assertEquals(2, TicketPricing.getTicketPricingObject().arrComboPricing.size());
    }

    @Test
    public void aShowAfterMidnightIsLabelledWithTheDayItPlays() {
        // The 00:45 show plays in the small hours after the chosen operating day.
        BookingFromMovieActivity booking = chooseShow("Night Shift", "00:45 Hall HALL 2");
        pick(open(booking.findViewById(R.id.paymentSelectionTxt)), "PayPal");
        booking.findViewById(R.id.nextBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertProceedDialogButton).performClick(); // 4DX guidelines
        Bundle b = shadowOf(booking).getNextStartedActivity().getBundleExtra("bundle");
        // arr_showdate is indexed the same way as arr_hallId, so this is the calendar day of the
        // chosen show.
        LocalDate plays = LocalDate.parse(b.getStringArrayList("arr_showdate").get(b.getInt("posSelectedTime")));
        // A show at 00:45 belongs to the operating day picked but plays on the next calendar day,
        // so the difference must be exactly one day.
        assertEquals(LocalDate.parse(b.getString("selected_op_date")).plusDays(1), plays);
        // The label is that calendar day formatted as "(MMM dd)" in the US locale: a month
        // abbreviation and a two-digit day in parentheses.
        assertEquals(plays.format(DateTimeFormatter.ofPattern("(MMM dd)", Locale.US)), b.getString("selected_midnight_time"));
    }

    @Test
    public void forcedUpdateBlocksNext() {
        String version = AppTestSupport.server().data().app_version;
        // The server is made to report a version above the app's. The old value is saved first and
        // put back in finally, so later tests in the same run see the original.
        AppTestSupport.server().data().app_version = "3.0.0";
        try {
            BookingFromMovieActivity booking = chooseShow();
            pick(open(booking.findViewById(R.id.paymentSelectionTxt)), "PayPal");

            booking.findViewById(R.id.nextBtn).performClick();
            // No intent was started: the update dialog stops Next before any navigation.
            assertNull(shadowOf(booking).getNextStartedActivity());
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(update.isShowing());
            assertTrue(shadowOf(update).getMessage().toString().startsWith("In order to continue, you must update"));
        } finally {
            AppTestSupport.server().data().app_version = version;
        }
    }

    /** From the menu's Movies screen: Buy on The Silver Horizon, the first date, Central Plaza KL, 11:30. */
    static BookingFromMovieActivity chooseShow() {
        // These are the film name and time-list entry exactly as the screens show them.
        return chooseShow("The Silver Horizon", "11:30 Hall HALL 1");
    }

    /** Buy on the film, the first date, Central Plaza KL and the time; waits for its prices. */
    static BookingFromMovieActivity chooseShow(String film, String showTime) {
        // setup() runs the create, start and resume steps, so the list starts loading at once.
        MovieActivity movies = Robolectric.buildActivity(MovieActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MovieActivity.class)).setup().get();
        ListView list = movies.findViewById(R.id.movieListView);
        // Waits until the adapter holds exactly three films; any other count keeps the wait going.
        AppTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Each row is built with getView and no recycled view, so its buy button has a click
        // listener bound. Every row whose name matches is clicked, not just the first.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.movieNameTxt)).getText().toString().equals(film)) {
                row.findViewById(R.id.buyMovieBtn).performClick();
            }
        }
        // follow returns the BookingFromMovieActivity that the buy button started from the movie
        // screen.
        BookingFromMovieActivity booking = AppTestSupport.follow(movies, BookingFromMovieActivity.class);
        TextView cinema = booking.findViewById(R.id.cinemaSelectionTxt);
        TextView time = booking.findViewById(R.id.timeSelectionTxt);
        TextView payment = booking.findViewById(R.id.paymentSelectionTxt);

        // Position 0 is the first date listed.
        ListView dates = open(booking.findViewById(R.id.dateSelectionTxt));
        dates.performItemClick(null, 0, 0);
        // The cinema row stays disabled until the cinemas for that date have loaded.
        AppTestSupport.idleUntil(cinema::isEnabled);
        pick(open(cinema), "Central Plaza KL");
        // The time row is enabled as soon as a cinema is picked, with no wait, so a disabled row
        // here fails the test.
        assertTrue(time.isEnabled());
        pick(open(time), showTime);
        // The payment row is enabled only after the show's prices arrive, which is the wait the
        // doc comment refers to.
        AppTestSupport.idleUntil(payment::isEnabled);
        return booking;
    }
}
