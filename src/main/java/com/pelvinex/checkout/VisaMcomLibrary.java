/*
 * Sets up one shared checkout library object, registers it as a sticky subscriber on the default
 * EventBus, and starts the payment activity. Each getLibrary call stores a weak reference to the
 * caller's context, gets the object through getMcomInstance and the parent getLibrary, and in the
 * three-argument form can wire in a custom button view. After that, EventBus events drive the
 * button: a ViewReadyEvent enables it and a VisaPaymentEvent disables it, in checkout-button mode
 * only. checkoutWithPayment needs an earlier getLibrary call made with an Activity context,
 * because it casts the stored context to Activity to start the payment screen for a result.
 * cleanup also runs when the custom view detaches, and it drops the stored context and view.
 */
package com.pelvinex.checkout;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.pelvinex.checkout.utils.VisaEnvironmentConfig;
import com.pelvinex.checkout.utils.CheckoutOptions;
import com.pelvinex.checkout.utils.DeviceMode;
import com.pelvinex.internal.VisaPaymentEvent;
import com.pelvinex.internal.SdkConfigurator;
import com.pelvinex.internal.PaymentTargets;
import com.pelvinex.internal.CardArtLoader;
import com.pelvinex.internal.AnalyticsEvent;
import com.pelvinex.internal.ViewReadyEvent;
import com.pelvinex.internal.Analytics;
import com.pelvinex.internal.SdkInitializer;
import com.pelvinex.internal.ViewStateManager;
import com.pelvinex.internal.CustomizationManager;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * This is the main class of the Visa CheckOut SDK.
 * This class is provided to ease some of the initialization of the Visa SDK
 * and starts the payment page.
 *
 * @see VisaPaymentInfo
 * @see VisaLibrary
 *
 */
public final class VisaMcomLibrary extends VisaLibrary<VisaPaymentInfo> {
    /**
     * Created lazily by getMcomInstance, then overwritten on each getLibrary call with what the
     * parent getLibrary returns.
     */
    private static VisaMcomLibrary instance;
    private static final String TAG = VisaMcomLibrary.class.getSimpleName();
    /**
     * Button passed to the three-argument getLibrary; both onEvent handlers switch its enabled and
     * clickable state, and cleanup sets it to null.
     */
    private static View customView;
    /**
     * Set to true once a non-null button is supplied; no shown code sets it back to false, not
     * even cleanup.
     */
    private static boolean fromCustomView = false;

    /**
     * registerSticky delivers the latest sticky event of each subscribed type right away, so
     * events posted before construction still reach the onEvent handlers.
     */
    private VisaMcomLibrary() {
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * Both branches clear the activity context, but only a registered instance is unregistered.
     * The instance itself is kept; getMcomInstance registers it again on the next getLibrary call.
     */
    public static void cleanup() {
        customView = null;
        if (!EventBus.getDefault().isRegistered(instance)) {
            mActivityContext = null;
        } else {
            EventBus.getDefault().unregister(instance);
            mActivityContext = null;
        }
    }

    /**
     * Returns the card art image.
     *
     * @param context
     *
     * @return the card art drawable
     */
    public static Drawable fetchCardArtImage(Context context) {
        return CardArtLoader.loadCardArt(context);
    }

    /**
     * Returns the global instance of the VisaMcomLibrary.
     *
     * @param context
     * @param environmentConfig The environment config object
     * @return the global instance of the VisaMcomLibrary
     */
    public static VisaMcomLibrary getLibrary(Context context,
            VisaEnvironmentConfig environmentConfig) {
        // Held weakly so the library does not keep an Activity alive; checkoutWithPayment later
        // casts this context to Activity.
        mActivityContext = new WeakReference<>(context);
        // getMcomInstance runs first so the object is registered on the bus again after a cleanup;
        // the parent is given the application context, not the caller's.
        instance = (VisaMcomLibrary) VisaLibrary.getLibrary(getMcomInstance(), context.getApplicationContext(),
                environmentConfig);
        // SdkInitializer is initialized with the application context only while it reports itself
        // enabled.
        if (SdkInitializer.getInstance().isEnabled()) {
            SdkInitializer.getInstance().initialize(context.getApplicationContext(), environmentConfig);
        } else {
            short seed = (short) -encodedStrings[170];
            byte length = (byte) encodedStrings[23];
            decodeString(seed, length, (byte) (length - 1));
        }
        return instance;
    }

    /**
     * Returns the global instance of the VisaMcomLibrary.
     *
     * @param context
     * @param environmentConfig
     * @param visaCheckOutButton
     * @return the global instance of the VisaMcomLibrary
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static VisaMcomLibrary getLibrary(Context context, VisaEnvironmentConfig environmentConfig,
            View visaCheckOutButton) {
        mActivityContext = new WeakReference<>(context);
        instance = (VisaMcomLibrary) VisaLibrary.getLibrary(getMcomInstance(), context.getApplicationContext(),
                environmentConfig);

        // A non-null button switches to custom-view mode; without one,
        // SdkInitializer.configure(false, false) is called instead.
        if (visaCheckOutButton != null) {

            fromCustomView = true;
            customView = visaCheckOutButton;

        } else {
            decodeString(133, (byte) encodedStrings[13], (byte) encodedStrings[34]);
            SdkInitializer.getInstance().configure(false, false);
        }

        // The mode is set to CHECKOUT_BUTTON on this path even when no button is given; both
        // onEvent handlers and the launch analytics in checkoutWithPayment check it.
        DeviceMode.setMode(DeviceMode.CHECKOUT_BUTTON);
        short propertySeed = (short) encodedStrings[13];
        Analytics.logProperty(decodeString(propertySeed, (byte) (propertySeed | 0x23), (byte) encodedStrings[13]),
                AnalyticsEvent.Button.CUSTOM.getValue());

        if (SdkInitializer.getInstance().isEnabled()) {
            SdkInitializer.getInstance().initialize(context.getApplicationContext(), environmentConfig);
        } else {
            short seed = (short) -encodedStrings[170];
            byte length = (byte) encodedStrings[23];
            decodeString(seed, length, (byte) (length - 1));
        }

        // Both events are logged for the MCOM target on every call of this overload, whether or
        // not a button was supplied.
        Analytics.logEvent(AnalyticsEvent.Library.LOADED, PaymentTargets.MCOM);
        Analytics.logEvent(AnalyticsEvent.Button.CUSTOM, PaymentTargets.MCOM);

        // When the button leaves its window, cleanup runs and ViewStateManager's view is cleared;
        // each call adds a new listener, so passing the same view twice means both listeners fire
        // on detach.
        if (customView != null) {
            customView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    cleanup();
                    SdkInitializer.getInstance();
                    ViewStateManager.setView(null);
                }
            });
        }
        return instance;
    }

    /**
     * Synchronized so that concurrent calls through this method create at most one object; an
     * existing object that cleanup unregistered is registered on the bus again here.
     */
    private static synchronized VisaMcomLibrary getMcomInstance() {
        if (instance == null) {
            instance = new VisaMcomLibrary();
        } else if (!EventBus.getDefault().isRegistered(instance)) {
            EventBus.getDefault().registerSticky(instance);
        }
        return instance;
    }

    /**
     * @return whether a custom checkout button view was supplied.
     */
    public static boolean isFromCustomView() {
        return fromCustomView;
    }

    @Override
    protected Intent getPaymentIntent() {
        final Intent intent = new Intent(getContext(), VisaMcomActivity.class);
        // With CLEAR_TOP, if VisaMcomActivity is already in the task, the activities above it are
        // closed instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Under EventBus's naming rule, onEvent runs on the posting thread; in checkout-button mode
     * the custom button is disabled after any payment event, completed or not.
     */
    public void onEvent(VisaPaymentEvent visaPaymentEvent) {
        if (DeviceMode.getMode() == DeviceMode.CHECKOUT_BUTTON) {
            if (visaPaymentEvent.completed) {
                decodeString(163, (byte) encodedStrings[76], (byte) encodedStrings[158]);
            }
            decodeString((short) (flagMask - 5), (byte) encodedStrings[6], (byte) (flagMask & 0xbf));
            if (isFromCustomView()) {
                customView.setEnabled(false);
                customView.setClickable(false);
            }
        }
    }

    /**
     * The button is only made drawable, enabled and clickable once the view reports ready; the
     * accessibility text is read through mContext, so that reference must still hold a context.
     */
    public void onEvent(ViewReadyEvent viewReadyEvent) {
        if (isFromCustomView() && DeviceMode.getMode() == DeviceMode.CHECKOUT_BUTTON) {
            decodeString((short) encodedStrings[0], (byte) encodedStrings[6], (byte) encodedStrings[29]);
            customView.setWillNotDraw(false);
            customView.setEnabled(true);
            customView.setClickable(true);
            customView.setContentDescription(mContext.get().getResources().getString(
                    R.string.com_pelvinex_checkout_acc_visa_checkout_button));
        }
    }

    @Override
    public synchronized void setCustomizationURL(String customizationURL) {
        CustomizationManager.getInstance().setCustomizationUrl(customizationURL);
    }

    @Override
    public synchronized void setPaymentInfo(VisaPaymentInfo paymentInfo) {
        // A non-empty reference call id turns enrollment off on the merchant info; a null
        // paymentInfo or merchant info skips only this step and still reaches
        // populatePurchaseRequest and the parent.
        if (paymentInfo != null) {
            if (paymentInfo.getVisaMerchantInfo() != null) {
                if (!TextUtils.isEmpty(paymentInfo.getReferenceCallId())) {
                    paymentInfo.getVisaMerchantInfo().setAllowEnrollment(false);
                }
            }
        }
        // Unlike getLibrary, this checks isActive rather than isEnabled, and it initializes with
        // the config held by DeviceMode rather than one passed in.
        if (SdkInitializer.getInstance().isActive()) {
            SdkInitializer.getInstance().initialize(getContext(), DeviceMode.getConfig());
        } else {
            short seed = (short) -encodedStrings[170];
            byte length = (byte) encodedStrings[23];
            decodeString(seed, length, (byte) (length - 1));
        }
        populatePurchaseRequest(paymentInfo);
        super.setPaymentInfo(paymentInfo);
    }

    @Override
    public synchronized void checkoutWithPayment(VisaPaymentInfo paymentPageInfo, int requestCode) {
        // Payment info is applied first, so the enrollment rule and initialization happen before
        // the options are set and the activity starts.
        setPaymentInfo(paymentPageInfo);
        SdkConfigurator.getInstance();
        // Every launch from this class is fixed to the payment flow, activity presentation, mobile
        // channel and MCOM target.
        SdkConfigurator.setOptions(CheckoutOptions.create(new CheckoutOptions.Builder()
                .flow(CheckoutOptions.Flow.PAYMENT)
                .presentation(CheckoutOptions.Presentation.ACTIVITY)
                .channel(CheckoutOptions.Channel.MOBILE)
                .target(PaymentTargets.MCOM)));

        // If the context was never stored or has been collected, no activity starts, yet the
        // analytics below still log; a stored non-Activity context would throw ClassCastException
        // on the cast.
        if (mActivityContext != null && mActivityContext.get() != null) {
            ((Activity) mActivityContext.get()).startActivityForResult(getPaymentIntent(), requestCode);
        }
        if (DeviceMode.getMode() == DeviceMode.CHECKOUT_BUTTON) {
            Analytics.logEvent(AnalyticsEvent.Checkout.LAUNCHED, PaymentTargets.MCOM);
            Analytics.logEvent(AnalyticsEvent.Page.PAYMENT, PaymentTargets.MCOM);
        }
    }

    /** Decodes a string from {@link #encodedStrings}. */
    private static String decodeString(int offset, short seed, byte lengthBase) {
        // Builds lengthBase + 9 bytes: the first is seed + 67, and each later byte adds
        // source[position] - 1 to the running value, reading forward from index 167 - offset. The
        // result is interned.
        int index = -1;
        int position = 167 - offset;
        int length = lengthBase + 9;
        int value = seed + 67;
        byte[] source = encodedStrings;
        byte[] decoded = new byte[length];
        int last = length - 1;
        if (source == null) {
            value = value + position - 1;
            position++;
        }
        while (true) {
            index++;
            decoded[index] = (byte) value;
            if (index == last) {
                return new String(decoded, 0).intern();
            }
            value = source[position] + value - 1;
            position++;
        }
    }

    private static final byte[] encodedStrings = {51, 101, -117, -29, 38, -4, 12, -83, 71, -4, 9, 4, -6, 0, -55, -11, 88,
            -13, 4, 1, -75, 83, -12, 16, -1, 8, -88, 77, -10, 20, -14, 14, -67, 1, 31, 14, -70, 78, -83, 84, 2, -18,
            18, 3, -83, 72, -1, 16, -39, 30, -6, 17, -16, 18, 8, -88, 88, -13, 12, -11, -71, 87, -12, -3, 19, -86, 66,
            19, -82, 79, 8, -8, 1, 32, -77, 74, 6, -4, 12, -83, 71, -4, 9, 4, -6, 0, -55, -11, 77, 4, -11, 9, -1, 6,
            -6, -70, 80, 4, -81, 69, 6, 11, -17, 2, 11, -2, 6, -6, -70, 67, 20, 0, 1, -4, 0, -47, 32, -77, 74, 6, -4,
            12, -83, 68, 13, -1, 4, -3, -6, 16, -14, -56, -11, 81, 3, -2, -11, 3, 1, 0, 6, 6, -6, -40, -14, 8, -42, 74,
            6, -4, 12, -83, 66, 12, 7, -12, -3, 4, 22, -88, 84, 2, -18, 18, 3, -14, 0, 7, 4, 9, -23, -10, 38, -8, -10 };
    private static int flagMask = 99;
}
