/*
 * Provides an ImageButton that shows Visa Checkout card art, sized from XML-read VisaButtonParams,
 * and reacts to SDK events. Construction reads the parameters, registers with the default EventBus
 * and starts SDK initialization. onMeasure then fixes the size and builds the first art: dynamic
 * art from CardArtLoader, or a static two-part nine-patch background with a logo. Main-thread
 * EventBus handlers act only in sandbox mode, where they switch the button between ready,
 * locked-disabled and invisible states. Screen and click events go to Analytics, tagged static or
 * dynamic by isDynamicCardArt, and detaching unregisters from the bus and releases the
 * SdkInitializer singleton.
 */
package com.pelvinex.checkout.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pelvinex.checkout.R;
import com.pelvinex.checkout.VisaLibrary;
import com.pelvinex.checkout.VisaMcomLibrary;
import com.pelvinex.checkout.utils.CheckoutOptions;
import com.pelvinex.checkout.utils.DeviceMode;
import com.pelvinex.checkout.utils.StringResolver;
import com.pelvinex.internal.AnalyticsEvent;
import com.pelvinex.internal.Analytics;
import com.pelvinex.internal.CardArtLoader;
import com.pelvinex.internal.PaymentTargets;
import com.pelvinex.internal.SdkConfigurator;
import com.pelvinex.internal.SdkInitializer;
import com.pelvinex.internal.ViewReadyEvent;
import com.pelvinex.internal.VisaPaymentEvent;

import de.greenrobot.event.EventBus;

/**
 * Visa Checkout payment button.
 */
public final class VisaPaymentButton extends ImageButton {

    /**
     * Read only by decode, which walks it as a chain of deltas, and as single elements passed as
     * decode arguments.
     */
    private static final byte[] encodedBytes = {92, -21, -59, 14, -51, 2, -1, 12, -10, -7, 83, -66, -20, -1, 1, 8, 6, -20, 0, 14,
            -15, 82, -71, -13, 2, 1, 76, -78, 7, -14, 14, -6, 6, -14, -7, 57, 47, -77, -20, -11, 17, 64, -38, -42, -9,
            12, -10, 2, 0, 0, 7, -10, -7, 83, -14, 12, -32, 77, -74, -6, 4, -12, 83, -68, -13, 1, -4, 3, 6, -16, 14, 56,
            11, -81, -3, 2, 11, -3, -1, 0, -6, -6, 6, 40, -32, 77, -74, -6, 4, -12, 83, -68, -13, 1, -4, 3, 6, -16, 14,
            68, -34, -51, -7, 10, 10, -68, -25, -14, 14, -6, 6, -14, -7, 83, -34, -16, 6, 40, -44, -27, -21, 88, -14,
            12, -7, -4, -9, 23, 10, -38, 8, 10, -32, 77, -74, -6, 4, -12, 83, -71, 4, -9, -4, 6, 0, 55, 11, -77, -4, 11,
            -9, 1, -6, 6, 70, -80, -4, 81, -69, -6, -11, 17, -2, -11, 2, -6, 6, 70, -67, -20, 0, -1, 4, 0, 47, -68, -25,
            -14, 14, -6, 6, -14, -7, 83, -49, -35, 2, 8, -4, -4, 6, 68, -47, -20, -13, 7, 68, -14, 12, -38, 4, -12, 83,
            -71, 4, -9, -4, 6, 0, 55, 11, -88, 13, -4, -1, 75, -83, 12, -16, 1, -8, 88, -77, 10, -20, 14, -14, 67, -1,
            14, -8, 42, -74, -6, 4, -12, 83, -66, -12, -7, 12, 3, -4, -22, 88, -84, -2, 18, -18, -3, 14, 0, 67, -80, -4,
            81, -79, -2, -6, 83, -70, -10, -2, -7, 13, -2, 71, -74, -6, 7, -10, 78, -85, 4, 78, -84, -2, 18, -18, -3,
            83, -74, -6, 4, -12};
    /**
     * Nothing in the shown code writes it, so the masked decode arguments built from it are
     * constant.
     */
    private static int decodeSeed = 116;
    private static final String TAG = VisaPaymentButton.class.getSimpleName();

    /**
     * Set by setVisaCheckoutButtonBackgroundWithLogo: true after dynamic art, false after static
     * art with a logo. It stays false until the first art is applied, and it picks the STATIC or
     * DYNAMIC analytics events.
     */
    private boolean isDynamicCardArt;
    /**
     * Stays null in edit mode, as does mParams.
     */
    private Context mContext;
    /**
     * onMeasure may overwrite its width, so the clamped value persists and later art builds use
     * it.
     */
    private VisaButtonParams mParams;

    // Decodes a string out of encodedBytes; each character is derived from the previous one.
    private static String decode(short lengthKey, byte valueKey, short offsetKey) {
        // Each output byte after the first is the previous one minus (data[index] + 1), and the
        // first delta is read at offsetKey + 5. Example: decode(26, 29, 194) makes 31 bytes,
        // starts from 102 - 29, and reads data[199] through data[228], one delta for each
        // remaining byte.
        int length = 57 - lengthKey;
        byte[] data = encodedBytes;
        int index = offsetKey + 4;
        int value = 102 - valueKey;
        // A lengthKey of 57 gives an empty array, so the first write throws
        // ArrayIndexOutOfBoundsException. Above 57 the allocation throws
        // NegativeArraySizeException, and a walk past the array end also throws.
        byte[] out = new byte[length];
        int last = length - 1;
        int position = 0;
        while (true) {
            index++;
            // The byte cast keeps only the low 8 bits, so value may leave byte range between steps
            // without error.
            out[position] = (byte) value;
            // The final byte is stored before this test, so no delta is read after it.
            if (position == last) {
                break;
            }
            position++;
            value = value - data[index] - 1;
        }
        // With hibyte 0, the deprecated String(byte[], int) constructor maps each byte to the char
        // of its unsigned value (0 to 255). intern returns the pooled instance.
        return new String(out, 0).intern();
    }


    public VisaPaymentButton(Context context) {
        this(context, null);
    }

    public VisaPaymentButton(Context context, AttributeSet attrs) {
        // Uses the platform buttonStyle as the default style attribute.
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public VisaPaymentButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor only the neutral logo is shown, and no bus, parameter or SDK work
        // happens.
        if (isInEditMode()) {
            setImageResource(R.drawable.com_pelvinex_checkout_button_logo_neutral);
        } else {
            mContext = context;

            // EventBus rejects registering a subscriber that is already registered, so the check
            // avoids that exception.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            // read xml attributes
            mParams = new VisaButtonParams(mContext, attrs);

            // Makes sure onDraw runs, because the SDK support check lives there.
            this.setWillNotDraw(false);
            this.setContentDescription(mContext.getResources().getString(R.string.com_pelvinex_checkout_acc_visa_checkout_button));

            // Only matters when onMeasure gets an UNSPECIFIED width and defers to ImageButton.
            this.setAdjustViewBounds(true);

            // Runs after mParams is built because it reads the parameters.
            startSdkInit();
        }
    }

    private BitmapDrawable buildBitmapDrawableButtonBackground(int leftBtnRes, int rightBtnRes, int btnWidthPx, int btnHeightPx, int thumbWidthPx) {
        // createBitmap throws IllegalArgumentException for a zero or negative size. The caller
        // checks only the width, not the height.
        Bitmap buttonBackImage = Bitmap.createBitmap(btnWidthPx, btnHeightPx, Bitmap.Config.ARGB_8888);
        Canvas buttonBackgroundCanvas = new Canvas(buttonBackImage);

        // Both resources must be nine-patches, or the cast throws ClassCastException.
        NinePatchDrawable backgroundLeft = (NinePatchDrawable) getResources().getDrawable(leftBtnRes);
        NinePatchDrawable backgroundRight = (NinePatchDrawable) getResources().getDrawable(rightBtnRes);

        // scale and draw left button background
        backgroundLeft.setBounds(new Rect(0, 0, thumbWidthPx, btnHeightPx));
        backgroundLeft.draw(buttonBackgroundCanvas);

        // scale and draw right button background
        // inset top and bottom by the ten_px dimension
        int iTenPxDensityPixels = mContext.getResources().getDimensionPixelSize(R.dimen.com_pelvinex_checkout_ten_px);
        // Example: width 300, height 60, thumb 80, ten_px 10. The left piece covers x 0–80, y
        // 0–60, and the right piece covers x 80–300, y 10–50.
        backgroundRight.setBounds(new Rect(thumbWidthPx, iTenPxDensityPixels, btnWidthPx, btnHeightPx - iTenPxDensityPixels));
        backgroundRight.draw(buttonBackgroundCanvas);

        // Passing resources lets the BitmapDrawable take the display density.
        return new BitmapDrawable(getResources(), buttonBackImage);
    }

    /**
     * Rebuilds the enabled art (dynamic if CardArtLoader returns any) and makes the button visible
     * and clickable, reversing lockOrHidePaymentButton's locked state.
     */
    private void everythingLooksGood() {
        setVisaCheckoutButtonDrawable(true);
        setVisibility(VISIBLE);
        setEnabled(true);
        setClickable(true);
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            // Release runs in both branches, once per detach, whether or not the view was still
            // registered.
            SdkInitializer.getInstance().release();
        } else {
            SdkInitializer.getInstance().release();
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (!isInEditMode()) {
            SdkInitializer sdkinit = SdkInitializer.getInstance();
            // If the SDK reports the device unsupported, the view hides with GONE, which also
            // frees its layout space, and skips drawing.
            if (!sdkinit.isSupported(mContext)) {
                setVisibility(GONE);
                return;
            }
        }
        super.onDraw(canvas);
    }

    /**
     * EventBus delivers onEventAsync methods on a background thread. It acts only in sandbox mode.
     */
    public final void onEventAsync(ViewReadyEvent viewready) {
        if (DeviceMode.getMode() == DeviceMode.SANDBOX) {
            decode((byte) -encodedBytes[185], encodedBytes[127], (short) -encodedBytes[256]);
        }
    }

    public final void onEventMainThread(VisaPaymentEvent vispayevent) {
        // Outside sandbox mode the event is ignored entirely.
        if (DeviceMode.getMode() != DeviceMode.SANDBOX) {
            return;
        } else {
            if (vispayevent.failed) {
                decode((short) 26, (byte) 29, (short) 194);
            }
            decode(encodedBytes[212], encodedBytes[127], (short) (encodedBytes[127] | 0x68));
            // The event's enabled flag decides between the locked-disabled state and the invisible
            // state.
            lockOrHidePaymentButton(vispayevent.enabled);
            return;
        }

    }

    /**
     * The same ViewReadyEvent also reaches onEventAsync. This main-thread handler does the UI
     * work.
     */
    public final void onEventMainThread(ViewReadyEvent viewready) {
        if (DeviceMode.getMode() != DeviceMode.SANDBOX) {
            return;
        } else {
            decode((short) 28, encodedBytes[127], (short) -encodedBytes[4]);
            // The screen name is built by decode, so it is fixed for each run.
            Analytics.trackScreen(decode((byte) (decodeSeed & 0xb8), encodedBytes[18], (short) (encodedBytes[18] | 0x77)),
                    AnalyticsEvent.Screen.PAYMENT_BUTTON.getName());
            // Tracked before everythingLooksGood rebuilds the art, so the tag reflects the art
            // that was shown before this event.
            if (!isDynamicCardArt) {
                Analytics.track(AnalyticsEvent.CardArt.STATIC, PaymentTargets.DEFAULT);
            } else {
                Analytics.track(AnalyticsEvent.CardArt.DYNAMIC, PaymentTargets.DEFAULT);
            }
            Analytics.track(AnalyticsEvent.Screen.PAYMENT_BUTTON, PaymentTargets.DEFAULT);
            everythingLooksGood();
            return;
        }

    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // With no width constraint, the default ImageButton measuring is used and no art is
            // built here.
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
                int desiredWidth = (int) StringResolver.toPx(mContext, mParams.getButtonWidthDp());
                // Width equal to the MATCH_PARENT sentinel, or wider than the space offered, takes
                // the available width.
                boolean widthMatchParent = mParams.getButtonWidthDp() == VisaButtonParams.SupportedWidthParams.MATCH_PARENT.getValue();
                if (widthMatchParent || desiredWidth > availableWidth) {
                    // Example: with 900 px available, the width is stored as toDp(900) truncated
                    // to int and then converted back with toPx. The truncation can leave
                    // desiredWidth a little off 900.
                    mParams.setButtonWidthDp(getContext(), (int) StringResolver.toDp(getContext(), availableWidth));
                    desiredWidth = (int) StringResolver.toPx(mContext, mParams.getButtonWidthDp());
                }

                // Height comes only from the parameters; heightMeasureSpec is ignored.
                int desiredHeight = (int) StringResolver.toPx(mContext, mParams.getButtonHeightDp());

                setMeasuredDimension(MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY));

                // The null check keeps later measure passes from rebuilding art that is already
                // set.
                if (getDrawable() == null) {
                    // the button art is built once the button has been measured
                    setVisaCheckoutButtonDrawable(true);
                }
            }
        } catch (Exception ex) {
            // Any exception, including a null mParams in edit mode, falls back to ImageButton's
            // own measuring.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void setButtonBackgroundDrawable(Drawable drawable) {
        // setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
    }


    /**
     * true locks the button: disabled art, visible, not enabled. false makes it INVISIBLE, which
     * keeps its layout space.
     */
    private void lockOrHidePaymentButton(boolean visible){
        if (visible == true)
        {
            setVisaCheckoutButtonDrawable(false);
            setVisibility(VISIBLE);
            setEnabled(false);
            // This goes through the overridden setOnClickListener, which still installs a wrapper.
            // With a null listener, that wrapper only records Click.BUTTON.
            setOnClickListener(null);
        } else {
            setVisibility(INVISIBLE);
        }
    }

    public final void setButtonHeight(int height) {

        // Neither setter requests layout itself. The new dp value is read at the next onMeasure or
        // art build.
        mParams.setButtonHeightDp(getContext(), height);
    }

    public final void setButtonWidth(int width) {
        mParams.setButtonWidthDp(getContext(), width);
    }

    @Override
    public final void setOnClickListener(View.OnClickListener listener) {

        // call super with our own implementation that allow us to capture when
        // a click occurs
        super.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    // Loads the mobile library first whenever VisaLibrary reports itself
                    // unavailable.
                    if (!VisaLibrary.isVisaLibraryAvailable()) {
                        VisaMcomLibrary.getLibrary(getContext(), DeviceMode.getSettings());
                    }

                    // Sandbox mode is set before the listener runs, so the listener sees it.
                    DeviceMode.setMode(DeviceMode.SANDBOX);
                    listener.onClick(VisaPaymentButton.this);

                    if (isDynamicCardArt) {
                        Analytics.track(AnalyticsEvent.Tap.DYNAMIC, PaymentTargets.DEFAULT);
                    } else {
                        Analytics.track(AnalyticsEvent.Tap.STATIC, PaymentTargets.DEFAULT);
                    }
                }

                // Recorded on every click, even when no listener was supplied.
                Analytics.track(AnalyticsEvent.Click.BUTTON, PaymentTargets.DEFAULT);
            }
        });
    }

    /**
     * mode true builds enabled art and allows dynamic card art. false builds only the disabled
     * static art.
     */
    private void setVisaCheckoutButtonDrawable(boolean mode) {
        BitmapDrawable dynamicDrawable = null;
        if (mode) {
            dynamicDrawable = CardArtLoader.load(mContext, mParams.getButtonWidthDp(), mParams.getButtonHeightDp());
        }

        // A null result from CardArtLoader, or mode false, falls through to the static art.
        if (dynamicDrawable != null) {
            SdkConfigurator.getInstance().apply(CheckoutOptions.from(new CheckoutOptions.Builder()
                    .source(CheckoutOptions.Source.PAYMENT_BUTTON)
                    .kind(CheckoutOptions.Kind.CARD_ART)
                    .artType(CheckoutOptions.ArtType.DYNAMIC)));
            setVisaCheckoutButtonBackground(dynamicDrawable);
            return;
        }

        // no dynamic card art: build the static button background
        SdkConfigurator.getInstance().apply(CheckoutOptions.from(new CheckoutOptions.Builder()
                .source(CheckoutOptions.Source.PAYMENT_BUTTON)
                .kind(CheckoutOptions.Kind.CARD_ART)
                .artType(CheckoutOptions.ArtType.STATIC)));
        Resources resources = getResources();
        // With no Resources, no art is set and the static configuration above has already been
        // applied.
        if (resources == null) {
            return;
        }

        // a disabled button uses the disabled backgrounds regardless of color
        int leftBtnRes;
        // The disabled check comes first, so color is consulted only for enabled art.
        if (!mode) {
            leftBtnRes = R.drawable.com_pelvinex_checkout_button_backround_left_disabled;
        } else if (!mParams.getColor().equals(VisaButtonParams.ButtonColor.NEUTRAL)) {
            leftBtnRes = R.drawable.com_pelvinex_checkout_button_backround_left;
        } else {
            leftBtnRes = R.drawable.com_pelvinex_checkout_button_backround_left_neutral;
        }

        int rightBtnRes;
        if (!mode) {
            rightBtnRes = R.drawable.com_pelvinex_checkout_button_backround_right_disabled;
        } else if (!mParams.getColor().equals(VisaButtonParams.ButtonColor.NEUTRAL)) {
            rightBtnRes = R.drawable.com_pelvinex_checkout_button_backround_right;
        } else {
            rightBtnRes = R.drawable.com_pelvinex_checkout_button_backround_right_neutral;
        }

        int btnWidthPx = (int) StringResolver.toPx(mContext, mParams.getButtonWidthDp());
        int btnHeightPx = (int) StringResolver.toPx(mContext, mParams.getButtonHeightDp());
        int thumbWidthPx = (int) StringResolver.toPx(mContext, mParams.getButtonCardThumbWidth());
        // Before the first measure the width can be zero. No art is built then, and onMeasure's
        // null-drawable check retries later.
        if (btnWidthPx <= 0) {
            return;
        }

        BitmapDrawable backgroundArt = buildBitmapDrawableButtonBackground(leftBtnRes, rightBtnRes, btnWidthPx, btnHeightPx, thumbWidthPx);
        Drawable logoArt;
        // Any color other than NEUTRAL gets the standard logo.
        if (!mParams.getColor().equals(VisaButtonParams.ButtonColor.NEUTRAL)) {
            logoArt = resources.getDrawable(R.drawable.com_pelvinex_checkout_button_logo);
        } else {
            logoArt = resources.getDrawable(R.drawable.com_pelvinex_checkout_button_logo_neutral);
        }
        setVisaCheckoutButtonBackgroundWithLogo(backgroundArt, logoArt);
    }

    /**
     * Shows the given drawable as dynamic card art, without a logo.
     */
    private void setVisaCheckoutButtonBackground(Drawable backgroundArt) {
        setVisaCheckoutButtonBackgroundWithLogo(backgroundArt, null);
    }

    /**
     * With a logo the drawable becomes the button background and the logo its image;
     * without one the drawable itself is shown as dynamic card art.
     */
    private void setVisaCheckoutButtonBackgroundWithLogo(Drawable backgroundArt, Drawable logoArt) {
        ImageView.ScaleType scaletype;
        if (logoArt != null) {
            // FIT_CENTER keeps the whole logo visible. CENTER_CROP fills the button with dynamic
            // art and trims any overflow.
            scaletype = ImageView.ScaleType.FIT_CENTER;
        } else {
            scaletype = ImageView.ScaleType.CENTER_CROP;
        }
        setScaleType(scaletype);

        // apply padding if needed
        int padding = 0;
        if (mParams.getButtonPadding() > 0) {
            // The padding parameter is in dp and is converted to px only when positive.
            padding = (int) StringResolver.toPx(mContext, mParams.getButtonPadding());
        }

        if (logoArt != null) {
            setButtonBackgroundDrawable(backgroundArt);
            setImageDrawable(logoArt);

            // dynamic card art disabled
            isDynamicCardArt = false;
            int thumbWidth = (int) StringResolver.toPx(mContext, mParams.getButtonCardThumbWidth());
            // Left padding adds the thumb width so the logo sits right of the left background
            // piece. Example: thumb 80 px and padding 8 give a left padding of 88 and 8 on the
            // other sides.
            setPadding(thumbWidth + padding, padding, padding, padding);
        } else {
            // Clears any earlier static background so it cannot show behind the dynamic art.
            setButtonBackgroundDrawable(null);
            setImageDrawable(backgroundArt);
            isDynamicCardArt = true;
            setPadding(padding, padding, padding, padding);
        }
    }

    private void startSdkInit() {
        decode(encodedBytes[60], (byte) -encodedBytes[185], encodedBytes[6]);
        mParams.getEnvironment();
        decode((byte) -encodedBytes[56], encodedBytes[0], (short) 170);
        mParams.getProfileName();
        decode((short) 37, encodedBytes[0], (short) (decodeSeed & 0x1ef));
        mParams.getMerchantApiKey();
        // Sandbox mode is set before the check, so the settings passed to initialize come from
        // that mode.
        DeviceMode.setMode(DeviceMode.SANDBOX);
        // initialize is called only when isReady reports true.
        if (SdkInitializer.getInstance().isReady()) {
            SdkInitializer.getInstance().initialize(mContext, DeviceMode.getSettings());
        } else {
            decode(encodedBytes[18], (byte) (encodedBytes[18] | 0x13), (short) 224);
        }
    }
}
