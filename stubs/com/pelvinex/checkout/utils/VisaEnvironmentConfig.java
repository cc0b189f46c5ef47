// Stand-in for the card-checkout SDK's VisaEnvironmentConfig (not the real SDK): the merchant's settings.
package com.pelvinex.checkout.utils;

/**
 * Holds the merchant settings exactly as given, with no checks.
 */
public class VisaEnvironmentConfig {
    private String merchantProfileName;
    private String merchantApiKey;
    private int visaCheckoutRequestCode;

    public String getMerchantProfileName() {
        return merchantProfileName;
    }

    public void setMerchantProfileName(String merchantProfileName) {
        this.merchantProfileName = merchantProfileName;
    }

    public String getMerchantApiKey() {
        return merchantApiKey;
    }

    public void setMerchantApiKey(String merchantApiKey) {
        this.merchantApiKey = merchantApiKey;
    }

    public void setVisaCheckoutRequestCode(int visaCheckoutRequestCode) {
        this.visaCheckoutRequestCode = visaCheckoutRequestCode;
    }
}
