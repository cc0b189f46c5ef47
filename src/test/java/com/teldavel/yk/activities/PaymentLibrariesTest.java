/*
 * Robolectric tests that take the payment screen into each external payment library and back, then
 * exercise pieces of those libraries on their own. The flow tests open a payment through
 * PaymentJobTest helpers and follow the activity it starts. They hand that activity's result back
 * and then poll until the first booked seat reads "A" again. The library tests build activities
 * directly and check the connectivity broadcast, the VisaLibrary registration and the overlay's
 * reaction to CheckoutResultEvent. All of these go through the shared EventBus.getDefault(), which
 * is why the overlay tests clear the sticky event before they start.
 */
package com.teldavel.yk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.toolbox.JsonPostRequest;
import com.android.volley.toolbox.Volley;
import com.bratalin.mpg.AMP.RHBActivity;
import com.pelvinex.PaymentStartActivity;
import com.pelvinex.checkout.VisaLibrary;
import com.pelvinex.checkout.VisaMcomActivity;
import com.pelvinex.checkout.VisaTransparentOverlayActivity;
import com.pelvinex.internal.CheckoutResultEvent;
import com.teldavel.yk.AppTestSupport;
import com.teldavel.yk.R;
import com.teldavel.yk.utils.FinalVar;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * The payment libraries as the payment screen starts them (PayPal goes to the web payment page: PaymentJobTest's
 * declined payment): each ends cancelled, and the payment screen tells the user and releases the seats. Then the
 * libraries' own parts: volley's form request, the RHB screen without a mobile radio, the card library and overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentLibrariesTest {

    @Before
    public void setUp() {
        // Runs before every test, so each flow talks to the server AppTestSupport hands out.
        AppTestSupport.server();
    }

    @Test
    public void rhbPaymentCancelledAtTheBankIsIncomplete() throws Exception {
        // Show "1000" with seats B4 and B5, paid through RHB.
        PaymentActivity payment = PaymentJobTest.openPayment(FinalVar.RHB, "1000", "B4", "B5");
        PaymentJobTest.pay(payment);
        // Returns the bank activity the payment screen started after pay.
        RHBActivity bank = AppTestSupport.follow(payment, RHBActivity.class);
        // the order carries the booking and the hash total the server gave for its amount
        String order = bank.getIntent().getStringExtra("queryString");
        // matches() must cover the whole string, so HashCount has to end the query: exactly 64
        // uppercase hex characters after an order number "PG" plus digits and an amount of exactly
        // 33.00.
        assertTrue(order, order.matches(".*OrderNo=PG\\d+&Amount=33.00&.*HashCount=[0-9A-F]{64}"));

        // Backing out at the bank is the cancel; returnResult then delivers the bank's result to
        // the payment screen.
        bank.onBackPressed();
        PaymentJobTest.returnResult(payment, bank);

        assertEquals("Your transaction is incomplete", ShadowToast.getTextOfLatestToast());
        // The seat release happens after the result comes back, so the test polls until B4's
        // status on the server is "A".
        AppTestSupport.idleUntil(() -> "A".equals(PaymentJobTest.seatStatus("1000", "B4")));
    }

    @Test
    public void cardCheckoutEndsCancelledAndIsIncomplete() throws Exception {
        PaymentActivity payment = PaymentJobTest.openPayment(FinalVar.VISA, "1000", "C4", "C5");
        PaymentJobTest.pay(payment);
        PaymentStartActivity host = AppTestSupport.follow(payment, PaymentStartActivity.class);
        // The host screen's button starts VisaMcomActivity, which is followed next.
        host.findViewById(R.id.visaEXOButton).performClick();
        // The results go back in nesting order. The checkout's result reaches the host first, and
        // only then can the host's own result reach the payment screen.
        PaymentJobTest.returnResult(host, AppTestSupport.follow(host, VisaMcomActivity.class));
        PaymentJobTest.returnResult(payment, host);

        assertEquals("Your transaction is incomplete", ShadowToast.getTextOfLatestToast());
        AppTestSupport.idleUntil(() -> "A".equals(PaymentJobTest.seatStatus("1000", "C4")));
        // the SDK's overlay, waiting on the checkout's result, closes on it
        assertTrue(Robolectric.buildActivity(VisaTransparentOverlayActivity.class).setup().get().isFinishing());
    }

    @Test
    public void formRequestPostsItsParameters() throws Exception {
        // The one-element array lets the listener lambda store the reply that the test reads after
        // idling.
        JSONObject[] reply = new JSONObject[1];
        // Posts the email as a form parameter to the forgot-password URI. The error listener is
        // null, so only a successful reply ends the wait.
        Volley.newRequestQueue(RuntimeEnvironment.getApplication()).add(new JsonPostRequest(FinalVar.URI_FORGOT_PASSWORD,
                Collections.singletonMap("email", "member@cinema.example"), r -> reply[0] = r, null));
        AppTestSupport.idleUntil(() -> reply[0] != null);
        assertEquals("Successful", reply[0].getString("Status"));
    }

    @Test
    public void rhbOpensOnAWifiOnlyDevice() {
        ShadowConnectivityManager net = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        // Clearing the mobile network info leaves Wi-Fi as the only network.
        net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The bank screen is built directly with a server URL and an empty query string instead of
        // going through the payment flow.
        RHBActivity bank = Robolectric.buildActivity(RHBActivity.class, new Intent().putExtra("url", FinalVar.SERVER)
                .putExtra("queryString", "")).setup().get();
        // The connectivity broadcast makes the screen re-check the network; the 100 ms idle lets
        // the receiver run before the check.
        bank.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.idleFor(100);
        assertFalse(bank.isFinishing());
    }

    @Test
    public void cardLibraryIsBackOnTheBusAfterShutdown() {
        // The first setup brings the card library up; shutdown then takes it down before a second
        // screen starts.
        Robolectric.buildActivity(PaymentStartActivity.class).setup();
        VisaLibrary.shutdown();
        Robolectric.buildActivity(PaymentStartActivity.class).setup();
        // After the second start, the library singleton must be subscribed to the default bus
        // again.
        assertTrue(EventBus.getDefault().isRegistered(VisaLibrary.getInstance()));
    }

    @Test
    public void waitingOverlayLeavesTheBusWhenDestroyed() {
        // Drops any result event left sticky on the shared bus, so the overlay starts out waiting
        // instead of receiving a leftover result.
        EventBus.getDefault().removeStickyEvent(CheckoutResultEvent.class);
        ActivityController<VisaTransparentOverlayActivity> overlay = Robolectric.buildActivity(VisaTransparentOverlayActivity.class).setup();
        overlay.destroy();
        assertFalse(EventBus.getDefault().isRegistered(overlay.get()));
    }

    @Test
    public void overlayResultClosesOnlyTheWaitingOverlay() {
        EventBus.getDefault().removeStickyEvent(CheckoutResultEvent.class);
        VisaTransparentOverlayActivity waiting = Robolectric.buildActivity(VisaTransparentOverlayActivity.class).setup().get();
        // Posting sticky delivers the event to the overlay that is already registered.
        EventBus.getDefault().postSticky(new CheckoutResultEvent());
        assertTrue(waiting.isFinishing());
        // An overlay created after the event has been handled does not finish, so the event closed
        // only the overlay that was waiting.
        assertFalse(Robolectric.buildActivity(VisaTransparentOverlayActivity.class).setup().get().isFinishing());
    }
}
