// Stand-in for the card-checkout SDK's VisaPaymentEvent (not the real SDK): a payment step has happened.
package com.pelvinex.internal;

public class VisaPaymentEvent {
    public boolean completed;
}
