// Stand-in for the card-checkout merchant configuration (not the real SDK sample): the shared environment config
// and the payment info that PaymentStartActivity checks out with.
package com.pelvinex;

import com.pelvinex.checkout.VisaMerchantInfo;
import com.pelvinex.checkout.VisaPaymentInfo;
import com.pelvinex.checkout.utils.VisaEnvironmentConfig;

public class ConfigureVisaPaymentInfo {
    public static final VisaEnvironmentConfig VISA_CHECKOUT_ENVIRONMENT_CONFIG = new VisaEnvironmentConfig();
    public static String VISA_CHECKOUT_PROFILE_NAME = "default";

    public static VisaPaymentInfo getSampleVisaPaymentInfo() {
        return new VisaPaymentInfo(new VisaMerchantInfo(VISA_CHECKOUT_ENVIRONMENT_CONFIG.getMerchantProfileName(),
                VISA_CHECKOUT_ENVIRONMENT_CONFIG.getMerchantApiKey()));
    }
}
