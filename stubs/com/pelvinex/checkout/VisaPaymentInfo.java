// Stand-in for the card-checkout SDK's VisaPaymentInfo (not the real SDK): merchant info and reference call id.
package com.pelvinex.checkout;

public class VisaPaymentInfo {
    private final VisaMerchantInfo visaMerchantInfo;
    private String referenceCallId;

    public VisaPaymentInfo(VisaMerchantInfo visaMerchantInfo) {
        this.visaMerchantInfo = visaMerchantInfo;
    }

    public VisaMerchantInfo getVisaMerchantInfo() {
        return visaMerchantInfo;
    }

    public String getReferenceCallId() {
        return referenceCallId;
    }

    public void setReferenceCallId(String referenceCallId) {
        this.referenceCallId = referenceCallId;
    }
}
