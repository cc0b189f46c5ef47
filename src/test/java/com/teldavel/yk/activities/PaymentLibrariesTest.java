package com.teldavel.yk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bratalin.mpg.AMP.RHBActivity;
import com.pelvinex.PaymentStartActivity;
import com.pelvinex.checkout.VisaMcomActivity;
import com.pelvinex.checkout.VisaTransparentOverlayActivity;
import com.teldavel.yk.AppTestSupport;
import com.teldavel.yk.R;
import com.teldavel.yk.utils.FinalVar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The payment libraries as the payment screen starts them (PayPal goes to the web payment page: PaymentJobTest's
 * declined payment): each ends cancelled, and the payment screen tells the user and releases the seats.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentLibrariesTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    @Test
    public void rhbPaymentCancelledAtTheBankIsIncomplete() throws Exception {
        PaymentActivity payment = PaymentJobTest.openPayment(FinalVar.RHB, "1000", "B4", "B5");
        PaymentJobTest.pay(payment);
        RHBActivity bank = AppTestSupport.follow(payment, RHBActivity.class);
        // the order carries the booking and the hash total the server gave for its amount
        String order = bank.getIntent().getStringExtra("queryString");
        assertTrue(order, order.matches(".*OrderNo=PG\\d+&Amount=33.00&.*HashCount=[0-9A-F]{64}"));

        bank.onBackPressed();
        PaymentJobTest.returnResult(payment, bank);

        assertEquals("Your transaction is incomplete", ShadowToast.getTextOfLatestToast());
        AppTestSupport.idleUntil(() -> "A".equals(PaymentJobTest.seatStatus("1000", "B4")));
    }

    @Test
    public void cardCheckoutEndsCancelledAndIsIncomplete() throws Exception {
        PaymentActivity payment = PaymentJobTest.openPayment(FinalVar.VISA, "1000", "C4", "C5");
        PaymentJobTest.pay(payment);
        PaymentStartActivity host = AppTestSupport.follow(payment, PaymentStartActivity.class);
        host.findViewById(R.id.visaEXOButton).performClick();
        PaymentJobTest.returnResult(host, AppTestSupport.follow(host, VisaMcomActivity.class));
        PaymentJobTest.returnResult(payment, host);

        assertEquals("Your transaction is incomplete", ShadowToast.getTextOfLatestToast());
        AppTestSupport.idleUntil(() -> "A".equals(PaymentJobTest.seatStatus("1000", "C4")));
        // the SDK's overlay, waiting on the checkout's result, closes on it
        assertTrue(Robolectric.buildActivity(VisaTransparentOverlayActivity.class).setup().get().isFinishing());
    }
}
