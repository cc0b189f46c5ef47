// Stand-in for the card-checkout SDK's generated R (not the real SDK): its one resource used here is in the app's res.
package com.pelvinex.checkout;

public final class R {
    public static final class string {
        public static final int com_pelvinex_checkout_acc_visa_checkout_button =
                com.teldavel.yk.R.string.com_pelvinex_checkout_acc_visa_checkout_button;
    }
}
