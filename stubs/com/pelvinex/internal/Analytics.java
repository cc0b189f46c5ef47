// Stand-in for the card-checkout SDK's Analytics (not the real SDK): there is no analytics service, nothing is
// recorded or sent.
package com.pelvinex.internal;

public final class Analytics {
    public static void logProperty(String name, String value) {
    }

    public static void logEvent(Enum<?> event, PaymentTargets target) {
    }
}
