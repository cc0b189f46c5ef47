/*
 * Callbacks through which the payment activity reports success, failure, cancellation or network
 * errors, each with a status string.
 */
package com.bratalin.mpg.AMP;

public interface RHBResultDelegate {
	public void onReceiveNetworkError(String status, String description);
	public void onPaymentCanceled(String status);
	public void onPaymentFailed(String status, String error);
	public void onPaymentSucceeded(String status);

}
