// Stand-in for the card-checkout SDK's ViewReadyEvent (not the real SDK): the checkout view can take input again.
package com.pelvinex.internal;

public class ViewReadyEvent {
}
