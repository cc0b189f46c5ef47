/*
 * Screen that sets up the checkout library, wires a checkout button to itself, starts a checkout
 * with sample payment details and hands the checkout's result back to the screen that started it.
 * onCreate runs initializeVisaCheckoutSdk before any click can happen, because checkoutWithVisa
 * uses the library it stores. The payment info built lazily in getVisaPaymentInfo is used both by
 * the listener callback and by the click path.
 */
package com.pelvinex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.teldavel.yk.R;
import com.pelvinex.checkout.VisaMcomLibrary;
import com.pelvinex.checkout.VisaPaymentInfo;
import com.pelvinex.checkout.utils.VisaEnvironmentConfig;
import com.pelvinex.checkout.widget.VisaExpressCheckoutButton;

public class PaymentStartActivity extends ActionBarActivity implements VisaExpressCheckoutButton.CheckoutWithVisaListener{

    private VisaMcomLibrary visaMcomLibrary = null;
    private VisaPaymentInfo visaPaymentInfo = null;

    @Override
    public VisaPaymentInfo getPaymentInfo()
    {
        return getVisaPaymentInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that views created afterwards pick it up.
        setTheme( R.style.GSCTheme );
        super.onCreate(savedInstanceState);
        initializeVisaCheckoutSdk();
        setTitle("Visa Checkout");
        setContentView(R.layout.activity_main_vxo);
        VisaExpressCheckoutButton visaPaymentButton  = (VisaExpressCheckoutButton)findViewById(R.id.visaEXOButton);
        visaPaymentButton.setCheckoutListener(this);
    }

    private void initializeVisaCheckoutSdk()
    {
        VisaEnvironmentConfig visaEnvironmentConfig = ConfigureVisaPaymentInfo.VISA_CHECKOUT_ENVIRONMENT_CONFIG;
        visaEnvironmentConfig.setMerchantProfileName(ConfigureVisaPaymentInfo.VISA_CHECKOUT_PROFILE_NAME);
        visaEnvironmentConfig.setMerchantApiKey("YOUR_VISA_CHECKOUT_API_KEY");
        // Equals the request code that checkoutWithVisa passes, 10102.
        visaEnvironmentConfig.setVisaCheckoutRequestCode(10102);
        visaMcomLibrary = VisaMcomLibrary.getLibrary(this, visaEnvironmentConfig);
    }

    public VisaMcomLibrary getVisaMcomLibrary()
    {
        return visaMcomLibrary;
    }

    public VisaPaymentInfo getVisaPaymentInfo()
    {
        if (visaPaymentInfo  == null)
            visaPaymentInfo     = ConfigureVisaPaymentInfo.getSampleVisaPaymentInfo();

        // This runs on every call, so the reference id is re-read from the launching intent each
        // time. If extras exist without that key, getString gives null and null is stored.
        if( getIntent().getExtras()!=null )
         visaPaymentInfo.setReferenceCallId( getIntent().getExtras().getString("VisaCheckoutReferenceId") );

        return visaPaymentInfo;
    }

    public void checkoutWithVisa(View v)
    {
        getVisaMcomLibrary().checkoutWithPayment(getVisaPaymentInfo(), 10102);
    }

    // The checkout's answer goes back to the screen that started this one
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and data are passed through unchanged, whatever the request code.
        setResult(resultCode, data);
        finish();
    }
}
