// Stand-in for the card-checkout SDK's PaymentTargets (not the real SDK).
package com.pelvinex.internal;

public enum PaymentTargets {
    MCOM
}
