/*
 * Builds screens directly under Robolectric, without going through the app's menus, and checks
 * what each one starts, shows or logs. These are the splash, the RHB testing screen, the SimpleXML
 * test screen and the CIMB screen. Asynchronous replies are awaited with AppTestSupport.idleUntil
 * polling a condition, or with idleFor to advance the clock. rhbTesting fills the shared
 * TicketPricing singleton and an intent bundle before it builds the activity, so the booking the
 * screen opens has tickets to price.
 */
package com.teldavel.yk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;

import com.bratalin.mpg.AMP.RHBActivity;
import com.teldavel.yk.SimpleXML.TestActivity;
import com.teldavel.yk.activities.CIMBActivity;
import com.teldavel.yk.activities.FastTicketActivity;
import com.teldavel.yk.activities.OfflineActivity;
import com.teldavel.yk.activities.PromotionActivity;
import com.teldavel.yk.activities.RHBTestingActivity;
import com.teldavel.yk.activities.SplashStaticActivity;
import com.teldavel.yk.data.TicketPricing;
import com.teldavel.yk.data.TicketPricingObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The screens nothing starts, each started directly with the extras its code reads. */
@RunWith(RobolectricTestRunner.class)
public class TestScreensJobTest {

    @Before
    public void setUp() {
        // Each test starts from whatever AppTestSupport.server() prepares; the tests in this class
        // never change its data.
        AppTestSupport.server();
    }

    @Test
    public void splashStaticOpensHomeOnlineAndOfflineScreenWithoutNetwork() {
        // setup() runs create, start and resume, so the splash's redirect has already been
        // requested when the shadow is asked for it.
        Activity online = Robolectric.buildActivity(SplashStaticActivity.class).setup().get();
        assertEquals(PromotionActivity.class.getName(), shadowOf(online).getNextStartedActivity().getComponent().getClassName());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the splash takes its offline branch. The second build
        // therefore starts OfflineActivity instead of PromotionActivity.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity offline = Robolectric.buildActivity(SplashStaticActivity.class).setup().get();
        assertEquals(OfflineActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashStaticClosesOnceItOpensTheNextScreen() {
        // A fresh build, so only this splash's own finish after its redirect is observed.
        assertTrue(Robolectric.buildActivity(SplashStaticActivity.class).setup().get().isFinishing());
    }

    @Test
    public void rhbTestingOpensTheBookingAndEndsCancelledAtTheBank() {
        // Cinema 103 leads to an opened booking; the refused case below uses 999 with the same
        // seats and show.
        Activity rhbTesting = rhbTesting("103");

        // initSalesTransactionEpay opens the booking: two adult tickets at 16.00 plus the 0.50 booking fee each.
        Bundle opened = rhbTesting.getIntent().getBundleExtra("bundle");
        // The booking reply writes reference_no into the same Bundle object the intent holds. The
        // test therefore polls that bundle rather than a view.
        AppTestSupport.idleUntil(() -> opened.getString("reference_no") != null);
        assertEquals("33.00", opened.getString("total_amount"));

        // Pay: the hash of that booking, then MPG's checkout opens the bank page.
        rhbTesting.findViewById(R.id.rhbBtn).performClick();
        // peek leaves the intent in place; get on the next line then consumes it.
        AppTestSupport.idleUntil(() -> shadowOf(rhbTesting).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult checkout = shadowOf(rhbTesting).getNextStartedActivityForResult();
        assertEquals(10066329, checkout.requestCode);
        assertEquals(RHBActivity.class.getName(), checkout.intent.getComponent().getClassName());
        // The checkout carries its parameters as a bare query string. Prefixing "?" lets Uri split
        // it into named parameters.
        Uri order = Uri.parse("?" + checkout.intent.getStringExtra("queryString"));
        // OrderNo is "PG" followed by the booking reference, and Amount repeats the booking total.
        // Together they tie the checkout to the booking just opened.
        assertEquals("PG" + opened.getString("reference_no"), order.getQueryParameter("OrderNo"));
        assertEquals("33.00", order.getQueryParameter("Amount"));
        // Only the hash's form is checked: 64 uppercase hexadecimal characters. Its value is not
        // recomputed here.
        assertTrue(order.getQueryParameter("HashCount").matches("[0-9A-F]{64}"));

        // The stand-in bank approves nothing: the user backs out, is told, and goes back to FasTicket.
        Robolectric.buildActivity(RHBActivity.class, checkout.intent).setup().get().onBackPressed();
        assertEquals("Your transaction is incomplete. Please start your ticket purchase again.", ShadowToast.getTextOfLatestToast());
        // The move to FastTicketActivity happens after a delay, so the clock is advanced two
        // seconds before the started activity is read.
        AppTestSupport.idleFor(2000);
        assertEquals(FastTicketActivity.class.getName(), shadowOf(rhbTesting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(rhbTesting.isFinishing());
    }

    @Test
    public void rhbTestingTellsARefusedBookingAndKeepsPayOff() {
        Activity rhbTesting = rhbTesting("999");
        // The refusal arrives asynchronously as a toast. Pay must still be disabled once it has
        // come.
        AppTestSupport.idleUntil(() -> "Invalid show".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(rhbTesting.findViewById(R.id.rhbBtn).isEnabled());
    }

    /** The RHB test screen, started with two adult tickets for seats C9 and C10 of show 50030 at the cinema given. */
    private static Activity rhbTesting(String cinemaId) {
        // Granted on the application before the activity exists, so a permission check made during
        // creation passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TicketPricingObject adult = new TicketPricingObject();
        adult.setType("Adult");
        adult.setSeatcategory("1");
        // Two tickets, matching total_seat 2 and the two seats in selected_seat.
        adult.setTicketPurchased("2");
        // TicketPricing is a process-wide singleton, so its list is emptied first. Entries left by
        // an earlier test would otherwise add tickets and change the 33.00 total.
        TicketPricing.getTicketPricingObject().arrTicketPricing.clear();
        TicketPricing.getTicketPricingObject().arrTicketPricing.add(adult);
        Bundle booking = new Bundle();
        booking.putInt("total_seat", 2);
        booking.putString("cinema_id", cinemaId);
        ArrayList<String> showIds = new ArrayList<String>(List.of("50030"));
        booking.putStringArrayList("arr_showId", showIds);
        // Position 0 picks the first and only entry of arr_showId, show 50030.
        booking.putInt("posSelectedTime", 0);
        booking.putString("selected_seat", "C9,C10");
        return Robolectric.buildActivity(RHBTestingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RHBTestingActivity.class).putExtra("bundle", booking)).setup().get();
    }

    @Test
    public void simpleXmlTestReadsTheParentChildAnswers() {
        Robolectric.buildActivity(TestActivity.class).setup();
        // The screen logs three SimpleXML lines once its requests finish. Waiting for that count
        // ensures the Parse lines are all written before they are read.
        AppTestSupport.idleUntil(() -> logs("SimpleXML").size() == 3);
        // Movies: the first parent, its first child and that child's first show, read by the Simple XML models.
        List<String> parsed = logs("Parse");
        assertEquals(3, parsed.size());
        assertEquals("The Silver Horizon", parsed.get(0));
        assertEquals("The Silver Horizon", parsed.get(1));
        // The third Parse line is matched as a capitalised weekday name, so the test holds
        // whichever day the show falls on.
        assertTrue(parsed.get(2).matches("[A-Z][a-z]+day"));
        // Showtimes of parent 1565 on 2018-07-07: the server has no such film or date, so no cinema to read.
        assertTrue(logs("SimpleXML").contains("<films parent_code=\"1565\" parent_title=\"\"></films>"));
    }

    @Test
    public void cimbOpensEmptyAndStays() {
        Activity cimb = Robolectric.buildActivity(CIMBActivity.class).setup().get();
        // Nothing is started and the screen stays open after setup.
        assertNull(shadowOf(cimb).getNextStartedActivity());
        assertFalse(cimb.isFinishing());
    }

    /**
     * Collects the messages logged under one tag, dropping level and throwable, so they can be
     * compared as plain strings.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
