/*
 * Covers the payment stage of a booking. It builds a FasTicket booking from the server's showtimes
 * for tomorrow, picks seats on the seat screen, follows Next to the payment screen, and presses
 * Pay. The web payment page is then finished by fetching its last loaded address without following
 * redirects and passing the Location header to the WebView client as the finished page. Seat
 * states are read back from the server's hall map (held, freed, paid), and the saved ticket from
 * the local database. Callers run openPayment, then pay, then finishWebPayment, which returns the
 * page's result to the payment screen.
 */
package com.teldavel.yk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.teldavel.yk.AppTestSupport;
import com.teldavel.yk.R;
import com.teldavel.yk.data.TicketPricing;
import com.teldavel.yk.data.TicketPricingObject;
import com.teldavel.yk.server.ReplacementServer;
import com.teldavel.yk.utils.FinalVar;
import com.teldavel.yk.utils.SQLiteDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * From the seat screen's Next, the payment screen opens the booking; Pay goes to the web payment page, whose
 * final address (fetched here from the replacement server, as the host's WebView loads nothing) decides the outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobTest {
    /** The shows booked here are tomorrow's. */
    static final LocalDate DAY = LocalDate.now().plusDays(1);
    /**
     * Kept so a test can switch the server to approving payments.
     */
    private ReplacementServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
    }

    @Test
    public void declinedPayPalPaymentTellsTheUserAndFreesTheSeats() throws Exception {
        PaymentActivity payment = openPayment(FinalVar.PAYPAL, "1000", "A4", "A5");
        // Once Next has been pressed, the chosen seats are held (T) on the server.
        assertEquals("T", seatStatus("1000", "A4"));
        payment.findViewById(R.id.txtTerm).performClick();
        // String.valueOf turns a missing message into "null", so the check is simply false until
        // the terms alert appears.
        AppTestSupport.idleUntil(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Tickets are not refundable"));

        pay(payment);
        finishWebPayment(payment);

        assertEquals("Your transaction is incomplete", ShadowToast.getTextOfLatestToast());
        // A declined payment releases both seats back to A; the release is asynchronous, hence the
        // wait.
        AppTestSupport.idleUntil(() -> "A".equals(seatStatus("1000", "A4")) && "A".equals(seatStatus("1000", "A5")));
    }

    @Test
    public void approvedPaymentEndsInTheConfirmationWithTheTicketSaved() throws Exception {
        PaymentActivity payment = openPayment(FinalVar.MAYBANK, "1400", "A4", "A5");
        // Approval is on only for this payment, and the finally block turns it off again.
        server.approvePayments(true);
        try {
            pay(payment);
            finishWebPayment(payment);
        } finally {
            server.approvePayments(false);
        }

        TextView confirmation = payment.findViewById(R.id.confIdx);
        // The confirmation id is shown only once the booking has been confirmed.
        AppTestSupport.idleUntil(() -> confirmation.isShown());
        assertEquals("Congratulations!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        SQLiteDatabase db = new SQLiteDatabaseHelper(payment).getReadableDatabase();
        try (Cursor c = db.rawQuery("select bookingid, seatselected, movietitle from ticketheader", null)) {
            assertTrue(c.moveToFirst());
            // The stored booking id ends with the confirmation id shown on screen.
            assertTrue(c.getString(0).endsWith(confirmation.getText().toString()));
            assertEquals("A4,A5", c.getString(1));
            assertEquals("Paper Lanterns", c.getString(2));
        }
        // A paid seat reads B on the hall map.
        assertEquals("B", seatStatus("1400", "A4"));
    }

    @Test
    public void webPaymentIsPaidOnlyOnTheSuccessPageItself() {
        Bundle b = new Bundle();
        b.putString("booking_id", "70000999");
        b.putString("total_amount", "33.00");
        b.putString("parameter", "");
        b.putString("payment_type", FinalVar.MAYBANK);
        WebPaymentActivity web = Robolectric.buildActivity(WebPaymentActivity.class, new Intent().putExtra("bundle", b)).setup().get();
        WebView view = web.findViewById(R.id.wv_payment);
        // The payment type is MAYBANK, so this test uses the Maybank status page as the success
        // address.
        String success = FinalVar.EPAY_BASE_URI + "mb/page/mbstatussuccessful.jsp";

        // a bank's page that carries the success page as its return address
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://bank.example/login?return=" + success);
        assertFalse(web.isFinishing());
        // The success page itself, even with a query string, finishes the screen with returnKey
        // "c".
        shadowOf(view).getWebViewClient().onPageFinished(view, success + "?BookingId=70000999");
        assertEquals("c", shadowOf(web).getResultIntent().getStringExtra("returnKey"));
    }

    /**
     * Runs the seat screen for a FasTicket booking of adult seats (TicketPricing as the show's pricing leaves it once
     * the tickets are chosen), picks the seats on its hall map and follows its Next to the payment screen.
     */
    static PaymentActivity openPayment(String paymentType, String time, String... seats) throws Exception {
        // TicketPricing is shared by the whole app, so both lists are cleared before adding one
        // Adult entry. That entry has 16.00 per seat, no surcharge, and a purchased count equal to
        // the number of seats, for example "2" for A4 and A5.
        TicketPricing tp = TicketPricing.getTicketPricingObject();
        tp.arrTicketPricing.clear();
        tp.arrComboPricing.clear();
        TicketPricingObject adult = new TicketPricingObject();
        adult.setType("Adult");
        adult.setPrice("16.00");
        adult.setSurcharge("0.00");
        adult.setSeatcategory("1");
        adult.setTicketPurchased(String.valueOf(seats.length));
        tp.arrTicketPricing.add(adult);

        Intent intent = new Intent().putExtra("bundle", booking(paymentType, time));
        SeatSelectionActivity seatScreen = Robolectric.buildActivity(SeatSelectionActivity.class, intent).setup().get();
        for (String seat : seats) {
            // The hall map is drawn after the server replies, so each seat button is waited for
            // before it is pressed.
            AppTestSupport.idleUntil(() -> findSeat(seatScreen.getWindow().getDecorView(), seat) != null);
            findSeat(seatScreen.getWindow().getDecorView(), seat).performClick();
        }
        seatScreen.findViewById(R.id.nextBtn).performClick();
        PaymentActivity payment = AppTestSupport.follow(seatScreen, PaymentActivity.class);
        TextView total = payment.findViewById(R.id.txtTotal), hold = payment.findViewById(R.id.textView1);
        // Waits for both the total and the hold countdown. The countdown must read 7 or 8 minutes
        // and seconds, which shows the hold timer has started.
        AppTestSupport.idleUntil(() -> total.getText().toString().startsWith(": RM")
                && hold.getText().toString().matches("Please complete your payment within [78]:\\d\\d"));
        // For two seats the payment screen's total reads RM 33.00.
        assertEquals(": RM 33.00", total.getText().toString());
        return payment;
    }

    /** Accepts the terms and presses Pay, until the gateway's screen is asked for. */
    static void pay(PaymentActivity payment) {
        payment.findViewById(R.id.checkBox1).performClick();
        payment.findViewById(R.id.btnpay).performClick();
        AppTestSupport.idleUntil(() -> shadowOf(payment).peekNextStartedActivity() != null);
    }

    /** The web payment page: its last address is fetched from the server, whose redirect ends the page. */
    static void finishWebPayment(PaymentActivity payment) throws Exception {
        WebPaymentActivity web = AppTestSupport.follow(payment, WebPaymentActivity.class);
        WebView view = web.findViewById(R.id.wv_payment);
        // Redirects are not followed, so the server's redirect answer stays readable;
        // getHeaderField sends the request.
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        String finalUrl = c.getHeaderField("Location");
        c.disconnect();
        // Reports the redirect target to the page as the finished address, as a real WebView would
        // after loading it.
        shadowOf(view).getWebViewClient().onPageFinished(view, finalUrl);
        returnResult(payment, web);
    }

    /** The finished screen's result, delivered to the one that started it. */
    static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // Delivers the finished screen's result code and data to the caller as an activity result,
        // then idles so the caller can act on it.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppTestSupport.idleFor(100);
    }

    /** The bundle FastTicket builds for a show of Paper Lanterns at Central Plaza, as the server lists it. */
    static Bundle booking(String paymentType, String time) throws Exception {
        String films = get(FinalVar.URI_SHOWTIMES_BY_LOCATION + "?locationid=101&oprndate=" + DAY);
        // Finds film 1002 in tomorrow's showtimes for location 101. The groups are its title,
        // rating, large thumbnail and the body holding its shows.
        Matcher film = Pattern.compile("<film code=\"1002\" title=\"([^\"]*)\" rating=\"([^\"]*)\".*?thumb_big=\"([^\"]*)\">(.*?)</film>").matcher(films);
        assertTrue(film.find());
        ArrayList<String> ids = new ArrayList<>(), dates = new ArrayList<>(), times = new ArrayList<>(), halls = new ArrayList<>(), names = new ArrayList<>();
        Matcher show = Pattern.compile("<show id=\"(\\d+)\" date=\"([^\"]*)\" time=\"(\\d+)\" hid=\"(\\d+)\" hname=\"([^\"]*)\"/>").matcher(film.group(4));
        // Each show adds its id, date, time, hall id and hall name at the same index in five
        // parallel lists.
        while (show.find()) {
            ids.add(show.group(1));
            dates.add(show.group(2));
            times.add(show.group(3));
            halls.add(show.group(4));
            names.add(show.group(5));
        }
        Bundle b = new Bundle();
        b.putString("cinema_id", "101");
        b.putString("cinema_name", "Central Plaza");
        b.putString("movie_code", "1002");
        b.putString("movie_title", film.group(1));
        b.putString("movie_rating", film.group(2));
        b.putString("movie_thumb_big", film.group(3));
        // Gives the three-letter weekday in capitals, followed by the month, day and year.
        b.putString("selected_display_date", DAY.format(DateTimeFormatter.ofPattern("EEE", Locale.US)).toUpperCase(Locale.US)
                + DAY.format(DateTimeFormatter.ofPattern(" MMM dd, yyyy", Locale.US)));
        b.putStringArrayList("arr_showId", ids);
        b.putStringArrayList("arr_showtime", times);
        b.putStringArrayList("arr_showdate", dates);
        b.putStringArrayList("arr_hallId", halls);
        b.putStringArrayList("arr_hallName", names);
        // The index of the chosen time in the show list; -1 if the server has no show at that
        // time.
        b.putInt("posSelectedTime", times.indexOf(time));
        b.putString("selected_time", time);
        b.putString("paymentType", paymentType);
        b.putInt("passed_from", 3);
        return b;
    }

    /** A seat's status on the server's hall map (getHallSeatStatus): A free, T held, B paid. */
    static String seatStatus(String time, String seat) {
        try {
            // Reads hall 12's map for tomorrow's show at that time. The seat's letter picks the
            // row and the rest picks the column; for "A4" that is row A, column 4.
            String hall = get(FinalVar.URI_GET_HALL_STATUS + "?locationid=101&hallid=12&showdate=" + DAY + "&showtime=" + time);
            Matcher row = Pattern.compile("value=\"" + seat.charAt(0) + "\">(.*?)</row>").matcher(hall);
            row.find();
            Matcher col = Pattern.compile("status=\"(\\w)\" type=\"\\w\" value=\"" + seat.substring(1) + "\"").matcher(row.group(1));
            col.find();
            return col.group(1);
        } catch (Exception e) {
            // Any failure, including a seat the map does not have, becomes an AssertionError, so
            // lambdas can call this without declaring exceptions.
            throw new AssertionError(e);
        }
    }

    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole response and decodes it as UTF-8; the stream is closed when done.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /**
     * Searches the view tree depth first and returns the first Button whose text equals the seat
     * name, or null.
     */
    static Button findSeat(View view, String name) {
        if (view instanceof Button && name.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findSeat(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
