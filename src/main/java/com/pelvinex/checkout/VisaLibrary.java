/*
 * Abstract base for a checkout library that keeps one process-wide registered instance, a weak
 * reference to the registering context, and payment info guarded by the instance lock. A subclass
 * passes itself to getLibrary, which checks the config, applies it through DeviceMode and makes it
 * the instance reported by getInstance; a later call replaces it. Subclasses supply the payment
 * intent and the checkout call. shutdown undoes registration by unregistering from the default
 * EventBus, running VisaMcomLibrary cleanup and dropping both context references.
 */
package com.pelvinex.checkout;

import android.content.Context;
import android.content.Intent;

import com.pelvinex.checkout.utils.DeviceMode;
import com.pelvinex.checkout.utils.VisaEnvironmentConfig;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public abstract class VisaLibrary<T extends VisaPaymentInfo> {

	public static final int SDK_VERSION_NOT_SUPPORTED = 505;
	public static final int OS_VERSION_NOT_SUPPORTED = 510;
	public static final int VISA_VIEW_INIT_FAILED = 508;
	public static final int ERROR_VALIDATION_FAILED = 400;

	public static final String PAYMENT_SUMMARY = "visaPaymentSummary";
	public static final String VALIDATION_RESULTS = "visaValidationResults";
	/**
	 * These two equal Android's Activity.RESULT_OK and RESULT_CANCELED values.
	 */
	public static final int RESULT_OK = -1;
	public static final int RESULT_CANCELED = 0;
	public static final int RESULT_FAILED = -121213;
	private static final byte[] encodedBytes = new byte[] { 47, 95, -124, -122, 11, -12, 16, 15, -19, -26, 10, 6, -11, -8,
			31, -36, 6, -2, 10, -19, -9, 11, -12, 16, 9, -13, -13, 1, 3, 1, -21, 9, -8, -1, 26, -21, -16, -4, 7, -10,
			-1, -32, -15, -2, -3, -7, 82, -82, -4, 1, -9, 11, 3, -3, 67, -80, -9, 7, -2, 74, -69, -14, -1, 6, -5, 0,
			-16, 1, 15, -21, 9, -8, -1, };
	private static int decodeSeed = 144;
	private static String TAG = VisaLibrary.class.getSimpleName();

	// Builds a string by running a subtraction chain over encodedBytes, starting after the given offset.
	private static String decodeString(short lengthKey, byte startKey, short offset) {
		int value = startKey * 51 + 67;
		int index = offset + 4;
		int length = lengthKey * 3 + 18;
		byte[] decoded = new byte[length];
		int position = 0;
		while (true) {
			index++;
			decoded[position++] = (byte) value;
			if (position == length) {
				break;
			}
			value = value - encodedBytes[index] - 2;
		}
		return new String(decoded, 0);
	}

	private static VisaLibrary<?> sInstance;

	protected WeakReference<Context> mContext;

	protected static WeakReference<Context> mActivityContext;

	private T paymentInfo;

	/**
	 * This should be the "Parent Activity Context" ,
	 * 
	 * @param library
	 *            the library instance to register
	 * @param activity
	 *            Parent Activity context
	 * @param envConfig
	 *            environment configuration
	 * @return the library;
	 */
	protected static VisaLibrary getLibrary(VisaLibrary library, Context activity, VisaEnvironmentConfig envConfig) {
		// A null config is rejected before anything is registered.
		if(envConfig == null) {
			throw new IllegalArgumentException(decodeString((byte) -encodedBytes[64], (byte) encodedBytes[65],
					(byte) -encodedBytes[15]).intern());
		}
		DeviceMode.applyConfig(envConfig);

		// Held weakly so the library does not keep the activity alive; getContext returns null
		// once it is collected.
		library.mContext = new WeakReference<Context>(activity);

		sInstance = library;
		return library;
	}

	public static boolean isVisaLibraryAvailable() {
		// True only when an instance is registered and its context has not been collected.
		return getInstance() != null && getInstance().getContext() != null;
	}

	public synchronized String getExternalClientId() {
		// These merchant getters need setPaymentInfo to have stored non-null info, or they throw
		// NullPointerException.
		return paymentInfo.getVisaMerchantInfo().getExternalProfileId();
	}

	public synchronized String getMerchantApiKey() {
		return paymentInfo.getVisaMerchantInfo().getMerchantApiKey();
	}

	public synchronized String getMerchantId() {
		return paymentInfo.getVisaMerchantInfo().getMerchantId();
	}

	public synchronized T getPaymentInfo() {
		return paymentInfo;
	}

	public synchronized void setPaymentInfo(T visaPaymentInfo) {
		paymentInfo = visaPaymentInfo;
	}

	public static VisaLibrary<?> getInstance() {
		return sInstance;
	}

	public Context getActivityContext() {
		return mActivityContext != null ? mActivityContext.get() : null;
	}

	public Context getContext() {
		return mContext != null ? mContext.get() : null;
	}

	public static synchronized void shutdown() {
		if (EventBus.getDefault().isRegistered(VisaLibrary.sInstance)) {
			EventBus.getDefault().unregister(VisaLibrary.sInstance);
		}
		VisaMcomLibrary.cleanup();
		// sInstance is dereferenced here, so getLibrary must have run before shutdown.
		if (sInstance.mContext != null) {
			sInstance.mContext.enqueue();
			sInstance.mContext = null;
		}
		
		mActivityContext = null;

	}

	// Methods that are common across the Library
	protected abstract Intent getPaymentIntent();

	public abstract void setCustomizationURL(String complianceUrl);

	public abstract void checkoutWithPayment(T paymentInfo, int requestCode);

	/**
	 * Empty by default, so subclasses may override it to fill in request details.
	 */
	protected void populatePurchaseRequest(T paymentInfo) {}

}
