/*
 * Implements PayPalListener by storing each received device reference token in the static
 * FinalVar._deviceReferenceToken, or setting it to null when fetching fails.
 */
package com.paypal;

import com.teldavel.yk.utils.FinalVar;
import com.paypal.android.MECL.PayPalListener;

import java.io.Serializable;

public class ResultDelegate implements PayPalListener, Serializable{

	private static final long serialVersionUID = 1L;

	@Override
	public void couldNotFetchDeviceReferenceToken() {
		FinalVar._deviceReferenceToken = null;
	}

	@Override
	public void receivedDeviceReferenceToken(String token) {
		FinalVar._deviceReferenceToken = token;
	}

}
