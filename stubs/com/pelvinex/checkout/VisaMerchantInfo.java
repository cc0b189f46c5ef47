// Stand-in for the card-checkout SDK's merchant info (not the real SDK). No merchant id is configured in this app.
package com.pelvinex.checkout;

public class VisaMerchantInfo {
    private final String externalProfileId;
    private final String merchantApiKey;
    private boolean allowEnrollment = true;

    public VisaMerchantInfo(String externalProfileId, String merchantApiKey) {
        this.externalProfileId = externalProfileId;
        this.merchantApiKey = merchantApiKey;
    }

    public String getExternalProfileId() {
        return externalProfileId;
    }

    public String getMerchantApiKey() {
        return merchantApiKey;
    }

    public String getMerchantId() {
        return null;
    }

    public void setAllowEnrollment(boolean allowEnrollment) {
        this.allowEnrollment = allowEnrollment;
    }
}
