/*
 * Shows a transparent screen that waits for a CheckoutResultEvent on the default EventBus and
 * closes once one arrives. onCreate first uses up any sticky result posted earlier. If there is
 * none, it checks an intent string extra and returns a non-empty value to the caller with
 * ERROR_VALIDATION_FAILED before finishing. Otherwise the activity stays registered until
 * onEventMainThread receives the event. onDestroy unregisters it if it is still registered.
 */
package com.pelvinex.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvinex.internal.CheckoutResultEvent;

import de.greenrobot.event.EventBus;

public class VisaTransparentOverlayActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before reading the sticky event means a result posted between these two
        // steps still reaches onEventMainThread.
        EventBus.getDefault().register(this);
        String extraValue;
        final CheckoutResultEvent checkoutResultEvent = EventBus.getDefault().getStickyEvent(
                CheckoutResultEvent.class);

        // With no result and an empty extra, the activity stays open and registered, waiting for
        // the event.
        if (null == checkoutResultEvent) {
            extraValue = getIntent().getStringExtra(decodeString(60, (byte) encodedBytes[4],
                    (byte) encodedBytes[25]).intern());
            if (!TextUtils.isEmpty(extraValue)) {
                setResult(VisaLibrary.ERROR_VALIDATION_FAILED, new Intent().putExtra(decodeString(60, (byte) encodedBytes[4],
                        (byte) encodedBytes[25]).intern(), extraValue));
                EventBus.getDefault().unregister(this);
                finish();
            }
        } else {
            // The sticky result is removed so a later instance of this activity does not finish at
            // once on the same stale result.
            EventBus.getDefault().removeStickyEvent(checkoutResultEvent);
            EventBus.getDefault().unregister(this);
            finish();
        }
    }

    /**
     * Delivered on the main thread. The result is used up here, as in onCreate. The check skips
     * this, the unregister and finish if the activity is already closing.
     */
    public void onEventMainThread(final CheckoutResultEvent checkoutResultEvent) {
        decodeString((byte) encodedBytes[106], (byte) encodedBytes[13], (byte) encodedBytes[13]).intern();
        if (!isFinishing()) {
            EventBus.getDefault().removeStickyEvent(checkoutResultEvent);
            EventBus.getDefault().unregister(this);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * super is not called, so the back key does not close this screen; only a checkout result or
     * the validation branch finishes it.
     */
    @Override
    public void onBackPressed() {
        decodeString((byte) encodedBytes[13], (byte) encodedBytes[44], (byte) encodedBytes[65]).intern();
    }

    /** Decodes a string from {@link #encodedBytes}. */
    private static String decodeString(int lengthOffset, short indexSeed, int valueSeed) {
        // Produces 81 - lengthOffset bytes: it starts at valueSeed * 7 + 62 and subtracts
        // source[position] for each later byte. Position starts at 103 - indexSeed * 20 and is
        // advanced before each read, so the first byte read is the one after that index. Callers
        // intern the result.
        byte[] source = encodedBytes;
        int value = valueSeed * 7 + 62;
        int length = 81 - lengthOffset;
        int position = 103 - indexSeed * 20;
        byte[] decoded = new byte[length];
        int last = length - 1;
        int index = 0;
        while (true) {
            position++;
            decoded[index] = (byte) value;
            if (index == last) {
                return new String(decoded, 0);
            }
            index++;
            value -= source[position];
        }
    }

    private static final byte[] encodedBytes = {91, -124, -99, -99, 1, 44, -31, -2, -8, 27, -34, 13, -14, 0, 14, 1, 42,
            26, -54, -19, -10, 18, 65, -37, -51, 8, -2, 13, -14, 0, 83, -35, -37, 3, 2, -8, -4, -6, 1, 84, -34, -51, 1,
            0, 5, 1, 78, -73, -10, 83, -83, -1, 11, -3, 0, 76, -80, -2, 3, 12, -2, -14, 0, 10, -5, 7, 71, -73, -5, 78,
            -84, 12, 3, 69, -66, 1, -2, -8, 4, -11, 3, -6, 7, 10, 13, -10, 18, 11, -11, -11, 3, 5, 3, -19, 11, -6, 1,
            28, -19, -14, -2, 9, -8, 1, -49, 1, 41, -49, 17, -9, -6, 84, -26, 26, -35, -41, -3, -4, 14, 17, -30, 17,
            -13, -5, 3, 15, -17, 13, -9, -6, 37, -39, 17, -13, 6, 11, -24, 52, -49, 17, -9, -6, 84 };
}
