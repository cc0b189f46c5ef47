// Stand-in for the card-checkout SDK's VisaExpressCheckoutButton (not the real SDK): a plain button that holds the
// listener giving the payment info; the layout's onClick starts the checkout.
package com.pelvinex.checkout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelvinex.checkout.VisaPaymentInfo;

public class VisaExpressCheckoutButton extends Button {

    public interface CheckoutWithVisaListener {
        VisaPaymentInfo getPaymentInfo();
    }

    private CheckoutWithVisaListener checkoutListener;

    public VisaExpressCheckoutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCheckoutListener(CheckoutWithVisaListener listener) {
        checkoutListener = listener;
    }
}
