// Stand-in for the card-checkout SDK's SdkConfigurator (not the real SDK): keeps the options of the last checkout.
package com.pelvinex.internal;

import com.pelvinex.checkout.utils.CheckoutOptions;

public final class SdkConfigurator {
    private static final SdkConfigurator INSTANCE = new SdkConfigurator();
    private static CheckoutOptions options;

    public static SdkConfigurator getInstance() {
        return INSTANCE;
    }

    public static void setOptions(CheckoutOptions checkoutOptions) {
        options = checkoutOptions;
    }
}
