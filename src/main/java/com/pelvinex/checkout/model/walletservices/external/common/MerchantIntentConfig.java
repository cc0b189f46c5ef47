package com.pelvinex.checkout.model.walletservices.external.common;

import com.pelvinex.internal.TokenizationSetup;

/**
 * MerchantIntentConfig object holds the Customization and configuration data
 * for the interaction between the wallet and the merchant
 */
public class MerchantIntentConfig {
    /**
     * Declared without the class implementing Serializable, so this value has no effect unless a
     * subclass or caller adds serialization.
     */
    private static final long serialVersionUID = 66436l;

    private String externalProfileId;

    private ThreeDSSetup threeDSSetup;

    private TokenizationSetup tokenizationSetup;

    private ShippingConstraints shippingConstraints;

    private BillingConstraints billingConstraints;

    private PaymentConstraints paymentConstraints;

    /**
     * The field is spelled "datalevel", but its setter is setDataLevel. Bean tools that match on
     * field names will see different spellings.
     */
    private DataLevel datalevel;

    private String displayName;

    /**
     * A plain int with no default assigned, so it stays 0 until setLogoResourceId is called.
     */
    private int logoResourceId;

    /**
     * Stores the reference as given. Later changes the caller makes to the same object show up
     * here, and null is accepted.
     */
    public final void setTokenizationSetup(TokenizationSetup tokenizationSetupInput) {
        this.tokenizationSetup = tokenizationSetupInput;
    }

    /**
     * Sets the ExternalProfileId with the passed paramter.
     *
     * @param externalProfIdInput
     *        external profiled id
     */
    public final void setExternalProfileId(final String externalProfIdInput) {
        this.externalProfileId = externalProfIdInput;
    }

    /**
     * Stores the reference as given. There is no getter in this class, so only code that reads the
     * field directly can see the value.
     */
    public final void setThreeDSSetup(ThreeDSSetup threeDSSetupInput) {
        this.threeDSSetup = threeDSSetupInput;
    }

    /**
     * gets the Shipping Constraints for this transaction
     *
     * @return the Shipping Constraints for this transaction
     */
    public final ShippingConstraints getShippingConstraints() {
        return shippingConstraints;
    }

    /**
     * Sets the Shipping Constraints for this transaction.
     *
     * @param shippingConstraintsInput
     *            the Shipping Constraints for this transaction
     */
    public final void setShippingConstraints(final ShippingConstraints shippingConstraintsInput) {
        this.shippingConstraints = shippingConstraintsInput;
    }

    /**
     * gets the Billing Constraints for this transaction.
     *
     * @return the Billing Constraints for this transaction
     */
    public final BillingConstraints getBillingConstraints() {
        return billingConstraints;
    }

    /**
     * Sets the Billing Constraints for this transaction.
     *
     * @param billingConstraintsInput
     *            the Billing Constraints for this transaction
     */
    public final void setBillingConstraints(final BillingConstraints billingConstraintsInput) {
        this.billingConstraints = billingConstraintsInput;
    }

    /**
     * gets the Payment Constraints for this transaction.
     *
     * @return the Payment Constraints for this transaction
     */
    public final PaymentConstraints getPaymentConstraints() {
        return paymentConstraints;
    }

    /**
     * sets the Payment Constraints for this transaction.
     *
     * @param paymentConstraintsInput
     *            the Payment Constraints for this transaction
     */
    public final void setPaymentConstraints(final PaymentConstraints paymentConstraintsInput) {
        this.paymentConstraints = paymentConstraintsInput;
    }

    /**
     * sets the Data Level for this transaction.
     *
     * @param dataLevelInput
     *            the Data Level for this transaction
     */
    public final void setDataLevel(final DataLevel dataLevelInput) {
        // Writes the "datalevel" field. There is no matching getter.
        this.datalevel = dataLevelInput;
    }

    /**
     * sets the dispalyName for this transaction.
     *
     * @param displayNameInput
     *            the display name for this transaction
     */
    public final void setDisplayName(final String displayNameInput) {
        // Stores null or empty names unchanged. No check is made here.
        this.displayName = displayNameInput;
    }

    /**
     * sets the logoResourceId for this transaction.
     *
     * @param logoResourceIdInput
     *            the logo resource id for this transaction
     */
    public final void setLogoResourceId(final int logoResourceIdInput) {
        // Any int is accepted. This class does not check that it names a real resource.
        this.logoResourceId = logoResourceIdInput;
    }
}
