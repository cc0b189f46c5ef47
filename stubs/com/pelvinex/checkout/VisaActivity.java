// Stand-in for the card-checkout SDK's VisaActivity (not the real SDK). No checkout service stands behind it: the
// checkout ends at once, RESULT_FAILED without payment info, else RESULT_CANCELED, never with a payment summary,
// and a sticky CheckoutResultEvent lets VisaTransparentOverlayActivity finish.
package com.pelvinex.checkout;

import android.app.Activity;
import android.os.Bundle;

import com.pelvinex.internal.CheckoutResultEvent;

import de.greenrobot.event.EventBus;

public class VisaActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VisaLibrary<?> library = VisaLibrary.getInstance();
        setResult(library == null || library.getPaymentInfo() == null
                ? VisaLibrary.RESULT_FAILED : VisaLibrary.RESULT_CANCELED);
        EventBus.getDefault().postSticky(new CheckoutResultEvent());
        finish();
    }
}
