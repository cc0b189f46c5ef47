// Stand-in for the card-checkout SDK's DeviceMode (not the real SDK): the current mode and the applied config.
package com.pelvinex.checkout.utils;

public enum DeviceMode {
    CHECKOUT_BUTTON;

    private static DeviceMode mode;
    private static VisaEnvironmentConfig config;

    public static void applyConfig(VisaEnvironmentConfig envConfig) {
        config = envConfig;
    }

    public static VisaEnvironmentConfig getConfig() {
        return config;
    }

    public static void setMode(DeviceMode deviceMode) {
        mode = deviceMode;
    }

    public static DeviceMode getMode() {
        return mode;
    }
}
