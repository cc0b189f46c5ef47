package com.pelvinex.checkout.widget;

import android.hardware.fingerprint.FingerprintManager;
import android.view.animation.AnimationUtils;

import com.pelvinex.checkout.R;
import com.pelvinex.internal.ResultEvent;
import com.pelvinex.internal.SessionManager;
import com.pelvinex.internal.EventType;

final class FingerprintAuthenticationDialogFragment$1 extends FingerprintManager.AuthenticationCallback {

    private static final byte[] sEncodedBytes = { 115, 104, 70, -51, -16, 42, -71, -26, -5, 6, 66, -75, -19, -6, -3, -9, 76, -32, 20, -16, 42, -71, -26, -5, 6, 66, -76, -1, -14, -9, 1, -5 };
    final FingerprintAuthenticationDialogFragment fragment;

    FingerprintAuthenticationDialogFragment$1(FingerprintAuthenticationDialogFragment dialogFragment) {
        super();
        fragment = dialogFragment;
    }

    /**
     * Builds a string of 16 - 2 * lengthFactor bytes. The first byte is start * 2 + 70, and each
     * later byte is the previous one minus the source byte minus 6. Reading starts at index offset
     * * 15 + 4.
     */
    private static String decodeString(int start, int lengthFactor, byte offset) {
        byte[] source = sEncodedBytes;
        int length = 16 - lengthFactor * 2;
        int value = start * 2 + 70;
        byte[] result = new byte[length];
        int position = 0;
        int index = offset * 15 + 4;
        while (true) {
            int next = position + 1;
            result[position] = (byte) value;
            if (next == length) {
                return new String(result, 0);
            }
            int delta = -source[index];
            index++;
            value = delta + value - 6;
            position = next;
        }
    }

    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errorText) {
        // Once the signal is cancelled (Cancel, More Options, dismiss or detach), the cancel error
        // that follows is not reported as a second result
        if (fragment.mCancellationSignal.isCanceled()) {
            return;
        }
        // The error message is assembled but not output
        byte key = (byte) (sEncodedBytes[30] - 1);
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(key, key, key).intern()).append((Object) errorText).append(errorCode);
        fragment.dismiss();
        SessionManager.getInstance().setFingerprintAuthenticated(false);
        fragment.mListener.onResult(new ResultEvent(EventType.Category.FINGERPRINT, 2));
    }

    @Override
    public final void onAuthenticationFailed() {
        fragment.tvError.setVisibility(0);
        fragment.tvError.startAnimation(AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.com_pelvinex_checkout_shake_text));
    }

    @Override
    public final void onAuthenticationSucceeded(android.hardware.fingerprint.FingerprintManager.AuthenticationResult result) {
        fragment.mIcon.setImageResource(R.drawable.com_pelvinex_checkout_fingerprint_success);
        fragment.mIcon.postDelayed(new FingerprintAuthenticationDialogFragment$1$1(this), 1300L);
    }
}
