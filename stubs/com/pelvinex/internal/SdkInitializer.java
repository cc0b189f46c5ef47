// Stand-in for the card-checkout SDK's SdkInitializer (not the real SDK): neither enabled nor active unless
// configured, and there is no checkout service to initialise.
package com.pelvinex.internal;

import android.content.Context;

import com.pelvinex.checkout.utils.VisaEnvironmentConfig;

public final class SdkInitializer {
    private static final SdkInitializer INSTANCE = new SdkInitializer();
    private boolean enabled;
    private boolean active;

    public static SdkInitializer getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isActive() {
        return active;
    }

    public void configure(boolean enabled, boolean active) {
        this.enabled = enabled;
        this.active = active;
    }

    public void initialize(Context context, VisaEnvironmentConfig config) {
    }
}
