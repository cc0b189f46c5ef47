package com.pelvinex.checkout;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The payment summary with information that may be used to send to your web server to create payment.
 */
public final class VisaPaymentSummary implements Parcelable {

    private String countryCode;
    private String postalCode;
    private String lastFourDigits;
    private String cardBrand;
    private String cardType;
    private String encPaymentData;
    private String encKey;
    private long tokenReceivedDate;
    private String callId;

    /**
     * The token time is stamped when the object is created, not when its fields are filled.
     */
    protected VisaPaymentSummary() {
        this.tokenReceivedDate = System.currentTimeMillis();
    }
    
    /**
     * The read order must match writeToParcel exactly. The Parcel holds no field names, so any
     * mismatch shifts every later field.
     */
    protected VisaPaymentSummary(final Parcel in) {
        // tokenReceivedDate comes first because writeToParcel writes it first.
        tokenReceivedDate = in.readLong();
        countryCode = in.readString();
        postalCode = in.readString();
        lastFourDigits = in.readString();
        cardBrand = in.readString();
        cardType = in.readString();
        encPaymentData = in.readString();
        encKey = in.readString();
        callId = in.readString();
    }

    /**
     * Returns the country code which is the payment country.
     * 
     * @return the country code
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Sets the country code which is the payment country.
     * 
     * @param countryCode
     *            the country code
     */
    protected void setCountryCode(final String countryCode) {
        // The class is final, so protected setters can be reached only from this package.
        this.countryCode = countryCode;
    }

    /**
     * Returns the postal code which is the payment card billing address.
     * 
     * @return the postal code
     */
    public String getPostalCode() {
        return postalCode;
    }

    /**
     * Sets the postal code which is the payment card billing address.
     * 
     * @param postalCode
     *            the postal code
     */
    protected void setPostalCode(final String postalCode) {
        this.postalCode = postalCode;
    }

    /**
     * Returns the last four digits of the payment card.
     * 
     * @return the last four digits of the payment card
     */
    public String getLastFourDigits() {
        return lastFourDigits;
    }

    /**
     * Sets the last four digits of the payment card.
     * 
     * @param lastFourDigits
     *            the last four digits of the payment card
     */
    protected void setLastFourDigits(final String lastFourDigits) {
        this.lastFourDigits = lastFourDigits;
    }

    /**
     * Returns the brand of the payment card.
     * 
     * @return the brand of the payment card
     */
    public String getCardBrand() {
        return cardBrand;
    }

    /**
     * Sets the brand of the payment card.
     * 
     * @param cardBrand
     *            the brand of the payment card
     */
    protected void setCardBrand(final String cardBrand) {
        this.cardBrand = cardBrand;
    }

    /**
     * Returns the type of the payment card.
     * 
     * @return the type of the payment card
     */
    public String getCardType() {
        return cardType;
    }

    /**
     * Sets the type of the payment card.
     * 
     * @param cardType
     *            the type of the payment card
     */
    protected void setCardType(final String cardType) {
        this.cardType = cardType;
    }

    /**
     * Returns the encrypted payment data.
     * 
     * @return the encrypted payment data
     */
    public String getEncPaymentData() {
        return encPaymentData;
    }

    /**
     * Sets the encrypted payment data.
     * 
     * @param encPaymentData
     *            the encrypted payment data
     */
    protected void setEncPaymentData(final String encPaymentData) {
        this.encPaymentData = encPaymentData;
    }

    /**
     * Returns the key associated with the encrypted payment data.
     * 
     * @return the key to decrypt payment data
     */
    public String getEncKey() {
        return encKey;
    }

    /**
     * Sets the key associated with the encrypted payment data.
     * 
     * @param encKey
     *            the key to decrypt payment data
     */
    protected void setEncKey(final String encKey) {
        this.encKey = encKey;
    }

    /**
     * Returns the call id associated with this processed transaction.
     * 
     * @return the call id associated with this processed transaction
     */
    public String getCallId() {
        return callId;
    }

    /**
     * Sets the call id associated with this processed transaction.
     * 
     * @param callId
     *            the call id associated with this processed transaction
     */
    protected void setCallId(final String callId) {
        this.callId = callId;
    }

    /**
     * Returns the date the token was received from VCO.
     * 
     * @return the date the token was received from VCO
     */
    protected long getTokenReceivedDate() {
        return tokenReceivedDate;
    }

    /**
     * Android requires a public static CREATOR field to rebuild this type from a Parcel.
     */
    public static final Creator<com.pelvinex.checkout.VisaPaymentSummary> CREATOR =
        new Creator<com.pelvinex.checkout.VisaPaymentSummary>() {

            @Override
            public com.pelvinex.checkout.VisaPaymentSummary createFromParcel(final Parcel in) {
                return new com.pelvinex.checkout.VisaPaymentSummary(in);
            }

            @Override
            public com.pelvinex.checkout.VisaPaymentSummary[] newArray(final int size) {
                return new com.pelvinex.checkout.VisaPaymentSummary[size];
            }
        };

    /** {@inheritDoc} */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Any field added here must be read back at the same position in the Parcel constructor.
        dest.writeLong(tokenReceivedDate);
        dest.writeString(countryCode);
        dest.writeString(postalCode);
        dest.writeString(lastFourDigits);
        dest.writeString(cardBrand);
        dest.writeString(cardType);
        dest.writeString(encPaymentData);
        dest.writeString(encKey);
        dest.writeString(callId);
    }
}
