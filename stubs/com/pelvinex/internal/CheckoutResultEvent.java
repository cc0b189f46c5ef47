// Stand-in for the card-checkout SDK's CheckoutResultEvent (not the real SDK): posted when a checkout has ended.
package com.pelvinex.internal;

public class CheckoutResultEvent {
}
