/*
 * Walks the booking path that starts on a cinema: cinema list, cinema detail, then the date,
 * movie, time and payment pickers. It checks the bundle that Next passes to the personal details
 * screen and then to ticket selection. Each picker is a dialog holding a ListView. open() clicks a
 * field and returns the latest dialog's list, and pick() clicks the row with a given label. Later
 * fields become enabled only after earlier choices, so chooseShow() waits for each one. setUp
 * stores a logged-in member in MyPrefs before any screen is built.
 */
package com.teldavel.yk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Buy on a cinema, then date, movie, time and payment; Next goes on with the bundle. */
@RunWith(RobolectricTestRunner.class)
public class BookingFromCinemaJobTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
        // a member logged in as LoginActivity/LoginBookingActivity store it
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().clear()
                .putString("emailAddress", "member@cinema.example").putString("passwordNum", "secret123")
                .putString("status", "Successful").commit();
    }

    @Test
    public void buyOnACinemaGoesToPersonalDetailsWithTheBooking() {
        BookingFromCinemaActivity booking = chooseShow();
        ListView payments = open(booking.findViewById(R.id.paymentSelectionTxt));
        // and_cc keeps the server's value here, which offers Credit Card.
        assertTrue("and_cc is Y", items(payments.getAdapter()).contains("Credit Card"));
        // e-Voucher is the choice that gives paymentType "3" in the bundle.
        pick(payments, "e-Voucher");

        booking.findViewById(R.id.nextBtn).performClick();
        Intent next = shadowOf(booking).getNextStartedActivity();
        assertEquals(BookingPersonalDetailActivity.class.getName(), next.getComponent().getClassName());
        Bundle b = next.getBundleExtra("bundle");
        // passed_from is 1 when the booking starts from a cinema's Buy.
        assertEquals(1, b.getInt("passed_from"));
        assertEquals("3", b.getString("paymentType"));
        assertEquals("101", b.getString("cinema_id"));
        assertEquals("1002", b.getString("movie_code"));
        assertEquals("Paper Lanterns", b.getString("movie_title"));
        assertEquals("1000", b.getString("selected_time"));
        // The hall id is read at the chosen time's position; 10:00 in HALL 2 maps to hall 12.
        assertEquals("12", b.getStringArrayList("arr_hallId").get(b.getInt("posSelectedTime")));
        // HALL 2 has normal seats only: Adult, Children, Senior
        assertEquals(3, TicketPricing.getTicketPricingObject().arrTicketPricing.size());

        // the personal details screen takes the cinema booking on to the tickets
        BookingPersonalDetailActivity details = Robolectric.buildActivity(BookingPersonalDetailActivity.class, next).setup().get();
        View detailsNext = details.findViewById(R.id.nextBtn);
        // Next becomes visible only once the details screen has loaded its data.
        AppTestSupport.idleUntil(() -> detailsNext.getVisibility() == View.VISIBLE);
        detailsNext.performClick();
        Intent tickets = shadowOf(details).getNextStartedActivity();
        assertEquals(TicketSelectionActivity.class.getName(), tickets.getComponent().getClassName());
        // movie_code carries through to ticket selection unchanged.
        assertEquals("1002", tickets.getBundleExtra("bundle").getString("movie_code"));
    }

    @Test
    public void creditCardOnlyWhenCoreTxtSaysSo() {
        // The server data is shared, so and_cc is restored in finally whatever happens.
        String cc = AppTestSupport.server().data().and_cc;
        AppTestSupport.server().data().and_cc = "N";
        try {
            BookingFromCinemaActivity booking = chooseShow();
            List<String> methods = items(open(booking.findViewById(R.id.paymentSelectionTxt)).getAdapter());
            assertFalse(methods.contains("Credit Card"));
            // With Credit Card gone, ten methods remain.
            assertEquals(10, methods.size());
        } finally {
            AppTestSupport.server().data().and_cc = cc;
        }
    }

    /** From the menu's Cinemas screen: Central Plaza's Buy, the first date, Paper Lanterns, 10:00. */
    private BookingFromCinemaActivity chooseShow() {
        CinemaActivity cinemas = Robolectric.buildActivity(CinemaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CinemaActivity.class)).setup().get();
        ListView list = cinemas.findViewById(R.id.cinemaListView);
        // All three cinemas must be loaded before the rows are scanned.
        AppTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView builds a detached row for each position, so rows are clicked whether or not
            // they are on screen. Every row named Central Plaza gets a click.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.cinemaNameTxt)).getText().toString().equals("Central Plaza")) {
                row.performClick();
            }
        }
        CinemaLocationDetailActivity detail = AppTestSupport.follow(cinemas, CinemaLocationDetailActivity.class);
        detail.findViewById(R.id.buyCinemaBtn).performClick();
        BookingFromCinemaActivity booking = AppTestSupport.follow(detail, BookingFromCinemaActivity.class);
        TextView movie = booking.findViewById(R.id.movieSelectionTxt);
        TextView time = booking.findViewById(R.id.timeSelectionTxt);
        TextView payment = booking.findViewById(R.id.paymentSelectionTxt);

        // The first date, chosen by position.
        open(booking.findViewById(R.id.dateSelectionTxt)).performItemClick(null, 0, 0);
        AppTestSupport.idleUntil(movie::isEnabled);
        // The movie label carries a " *" suffix in the picker, and the time field becomes enabled
        // synchronously after it.
        pick(open(movie), "Paper Lanterns *");
        assertTrue(time.isEnabled());
        pick(open(time), "10:00 Hall HALL 2");
        // Payment becomes enabled only after an asynchronous load.
        AppTestSupport.idleUntil(payment::isEnabled);
        return booking;
    }

    static ListView open(View field) {
        field.performClick();
        // The latest dialog is the picker this click just opened.
        return ShadowDialog.getLatestDialog().findViewById(R.id.listView);
    }

    static void pick(ListView list, String text) {
        int i = items(list.getAdapter()).indexOf(text);
        assertTrue(text + " in " + items(list.getAdapter()), i >= 0);
        // A freshly built row is passed as the clicked view, with position and id both set to the
        // index.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    static List<String> items(ListAdapter adapter) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Labels are taken with toString, so any item type compares as its text.
            l.add(adapter.getItem(i).toString());
        }
        return l;
    }
}
