// Stand-in for the card-checkout SDK's AnalyticsEvent names (not the real SDK).
package com.pelvinex.internal;

public final class AnalyticsEvent {
    public enum Button {
        CUSTOM;

        public String getValue() {
            return name();
        }
    }

    public enum Library { LOADED }

    public enum Checkout { LAUNCHED }

    public enum Page { PAYMENT }
}
