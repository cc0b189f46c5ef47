// Stand-in for the card-checkout SDK's CheckoutOptions (not the real SDK): how a checkout is presented.
package com.pelvinex.checkout.utils;

import com.pelvinex.internal.PaymentTargets;

/**
 * Copies the builder's four fields into public final fields through create, with no checks, so a
 * builder field left unset stays null.
 */
public final class CheckoutOptions {
    public enum Flow { PAYMENT }
    public enum Presentation { ACTIVITY }
    public enum Channel { MOBILE }

    public final Flow flow;
    public final Presentation presentation;
    public final Channel channel;
    public final PaymentTargets target;

    private CheckoutOptions(Builder builder) {
        flow = builder.flow;
        presentation = builder.presentation;
        channel = builder.channel;
        target = builder.target;
    }

    public static CheckoutOptions create(Builder builder) {
        return new CheckoutOptions(builder);
    }

    public static final class Builder {
        private Flow flow;
        private Presentation presentation;
        private Channel channel;
        private PaymentTargets target;

        public Builder flow(Flow flow) { this.flow = flow; return this; }
        public Builder presentation(Presentation presentation) { this.presentation = presentation; return this; }
        public Builder channel(Channel channel) { this.channel = channel; return this; }
        public Builder target(PaymentTargets target) { this.target = target; return this; }
    }
}
