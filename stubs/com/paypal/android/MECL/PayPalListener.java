// Stand-in for PayPal MECL's PayPalListener (not the real library). There is no PayPal library in this build, so
// nothing ever delivers a device reference token.
package com.paypal.android.MECL;

public interface PayPalListener {
	void couldNotFetchDeviceReferenceToken();

	void receivedDeviceReferenceToken(String token);
}
