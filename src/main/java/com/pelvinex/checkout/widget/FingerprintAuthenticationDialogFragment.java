/*
 * Shows a fingerprint prompt dialog that runs authentication with a cipher-backed crypto object
 * while resumed and reports the outcome to a result listener and to the session. Instances must
 * come from newInstance, which fills the manager, crypto object, cancellation signal and listener
 * that onResume and the nested callback read. Failed matches shake an error text; an error
 * dismisses and reports code 2; success swaps the icon, then after a delay dismisses and marks the
 * session authenticated. Cancel reports code 1 and More Options posts code 3 to EventBus. Dismiss
 * and detach cancel the shared signal, so the error that cancellation triggers is ignored.
 */
package com.pelvinex.checkout.widget;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvinex.checkout.R;
import com.pelvinex.checkout.utils.DeviceMode;
import com.pelvinex.internal.ResultEvent;
import com.pelvinex.internal.PaymentTargets;
import com.pelvinex.internal.ResultListener;
import com.pelvinex.internal.AnalyticsEvent;
import com.pelvinex.internal.SessionManager;
import com.pelvinex.internal.EventType;
import com.pelvinex.internal.Analytics;
import com.pelvinex.internal.RememberedData;

import de.greenrobot.event.EventBus;

import javax.crypto.Cipher;

@TargetApi(23)
public class FingerprintAuthenticationDialogFragment extends DialogFragment {
  static final long ERROR_TIMEOUT_MILLIS = 1600;
  /**
   * Time the success icon stays visible before SuccessReporter dismisses and reports, in
   * milliseconds.
   */
  static final long SUCCESS_DELAY_MILLIS = 1300;

  /**
   * Source table for decode: after the first character, each character is the previous one plus
   * the next table byte plus one.
   */
  private static final byte[] ENCODED = {46, -90, 24, 97, 12, -11, 13, -4, -7, -6, -55, 65, -12, 12, -6, -5, 9, -1,
      -11, 5, -2, -65, 38, -3, -15, 25, -26, 2, 4, -8, -3, 12, -3, 1, -10, 4, 5};

  static final String TAG = FingerprintAuthenticationDialogFragment.class.getSimpleName();

  private FingerprintManager.CryptoObject mCryptoObject;
  private FingerprintManager mFingerprintManager;
  private Button btnMoreOptions;
  ImageView mIcon;
  TextView tvError;
  private TextView mErrorTextView;

  CancellationSignal mCancellationSignal;
  private RememberedData rememberedData;

  ResultListener mListener;
  private PaymentTargets mScreenName = PaymentTargets.DEFAULT_SCREEN;

  /**
   * One callback per fragment, holding the fragment so it can reach its views, signal and
   * listener.
   */
  private FingerprintManager.AuthenticationCallback callback =
      new FingerprintCallback(this);

  /**
   * Decodes a string from {@link #ENCODED}.
   */
  private static String decode(int start, int lengthFactor, byte offset) {
    final byte[] source = ENCODED;
    // Result length shrinks by 4 per lengthFactor step, so lengthFactor must stay at 8 or below; 9
    // gives a negative size and an exception.
    final int length = 34 - lengthFactor * 4;
    // Index is incremented before each read, so the first byte read is at 4 - offset * 2 and it
    // must stay inside the 37-entry table.
    int index = 3 - offset * 2;
    int value = start * 4 + 97;
    final byte[] result = new byte[length];
    int position = 0;
    if (source == null) {
      value = index + length + 1;
    }
    while (true) {
      result[position] = (byte) value;
      if (++position == length) {
        // The deprecated high-byte constructor with 0 maps each byte to the char 0..255 of its
        // unsigned value.
        return new String(result, 0);
      }
      index++;
      value = value + source[index] + 1;
    }
  }

  /**
   * Creates a new instance
   *
   * @param manager fingerprint manager
   * @param cipher  to authenticate fingerprint
   * @return instance
   */
  public static FingerprintAuthenticationDialogFragment newInstance(
      FingerprintManager manager
      , Cipher cipher
      , ResultListener listener) {
    final FingerprintAuthenticationDialogFragment fragment =
        new FingerprintAuthenticationDialogFragment();
    // The cipher is wrapped as is; the framework uses this object for the authenticate call in
    // onResume.
    fragment.mCryptoObject = new FingerprintManager.CryptoObject(cipher);
    fragment.mFingerprintManager = manager;
    // A single signal serves authenticate, dismiss, onDetach and the callback's cancel check; once
    // cancelled it stays cancelled.
    fragment.mCancellationSignal = new CancellationSignal();
    fragment.rememberedData = SessionManager.getInstance().getRememberedData();
    fragment.mListener = listener;

    return fragment;
  }

  @Override
  public void dismiss() {
    super.dismiss();
    // Cancelling after dismissal stops the sensor and makes the following error callback return
    // early instead of reporting a second result.
    if (mCancellationSignal != null) {
      mCancellationSignal.cancel();
    }
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Analytics for More Options are tagged with this screen name.
    mScreenName = PaymentTargets.FINGERPRINT_SCREEN;
    setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
  }

  @Override
  public View onCreateView(
      final LayoutInflater inflater
      , final ViewGroup container
      , final Bundle savedInstanceState) {
    getDialog().setTitle(getString(R.string.com_pelvinex_checkout_sup_tvSignUpSignIn));
    // Outside taps would close the dialog without any result being reported, so only the buttons
    // and callbacks end it.
    getDialog().setCanceledOnTouchOutside(false);

    final FingerprintAuthenticationDialogFragment fragment = this;
    final View dialogView = inflater.inflate(R.layout.com_pelvinex_checkout_android_fp_dialog,
            container,
            false);

    mIcon = (ImageView) dialogView.findViewById(R.id.fingerprint_icon);
    tvError = (TextView) dialogView.findViewById(R.id.fingerprint_description);
    // The description stays hidden until the first failed match reveals it.
    tvError.setVisibility(View.GONE);
    mErrorTextView = (TextView) dialogView.findViewById(R.id.fingerprint_status);

    // Set up cancel button
    final Button btnCancel = (Button) dialogView.findViewById(R.id.cancel_button);
    btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        fragment.dismiss();
        SessionManager.getInstance().setFingerprintAuthenticated(false);
        if (mListener != null) {
          // Category FINGERPRINT with code 1 marks a user cancel; the listener may be null here.
          mListener.onResult(new ResultEvent(EventType.Category.FINGERPRINT, 1));
        }
      }
    });

    // Initialized More Options button
    btnMoreOptions = (Button) dialogView.findViewById(R.id.more_options_button);
    btnMoreOptions.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
            fragment.dismiss();
            SessionManager.getInstance().setFingerprintAuthenticated(false);
            // More Options reports code 3 through the default EventBus rather than the listener.
            EventBus.getDefault().post(new ResultEvent(EventType.Category.FINGERPRINT, 3));

            // Send Analytics
            Analytics.trackEvent(AnalyticsEvent.Action.MORE_OPTIONS, mScreenName);

          } // public void onClick
        });

    // Show/Hide More Options button
    if (DeviceMode.getMode() != DeviceMode.LIMITED) {
      btnMoreOptions.setVisibility(View.VISIBLE);

      final TextView tvEnrollment =
          (TextView) dialogView.findViewById(R.id.fingerprint_description);
      if (TextUtils.isEmpty(RememberedData.getFingerprintEnrollmentId())) {
        tvEnrollment.setText(R.string.com_pelvinex_checkout_fingerprint_enrollment_text);
      }
    } else {
      btnMoreOptions.setVisibility(View.GONE);

      final TextView tvEnrollment =
          (TextView) dialogView.findViewById(R.id.fingerprint_description);
      if (TextUtils.isEmpty(RememberedData.getFingerprintEnrollmentId())) {
        tvEnrollment.setText(R.string.com_pelvinex_checkout_fingerprint_enrollment_text);
      }
    }

    return dialogView;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    if (mCancellationSignal != null) {
      mCancellationSignal.cancel();
    }
  }

  @TargetApi(23)
  @Override
  public void onResume() {
    super.onResume();

    if (mFingerprintManager != null) {
      final FragmentActivity activity = getActivity();
      // The key taken from the table picks all three decode arguments; the result is checked as a
      // permission name.
      final byte permissionKey = (byte) (ENCODED[33] - 1);
      if (activity.checkSelfPermission(decode(permissionKey, permissionKey, permissionKey).intern())
              != PackageManager.PERMISSION_GRANTED) {
        // Without the permission the manager is dropped for the rest of the fragment's life, so
        // the dialog shows but never listens.
        mFingerprintManager = null;
      }
    }

    if (mFingerprintManager != null) {
      // Flags 0 and a null handler, so callbacks arrive on the main looper, where touching views
      // is allowed.
      mFingerprintManager.authenticate(mCryptoObject, mCancellationSignal, 0 /* flags */,
              callback, null);
    }
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    // Clear the target fragment instead of saving state
    setTargetFragment(null, -1);
  }

  /**
   * Turns framework callbacks into dialog updates and result reports on the owning fragment.
   */
  static final class FingerprintCallback extends FingerprintManager.AuthenticationCallback {

    /**
     * Source table for decodeString.
     */
    private static final byte[] sEncodedBytes = { 115, 104, 70, -51, -16, 42, -71, -26, -5, 6, 66, -75, -19, -6, -3, -9, 76, -32, 20, -16, 42, -71, -26, -5, 6, 66, -76, -1, -14, -9, 1, -5 };
    final FingerprintAuthenticationDialogFragment fragment;

    FingerprintCallback(FingerprintAuthenticationDialogFragment dialogFragment) {
      super();
      fragment = dialogFragment;
    }

    private static String decodeString(int start, int lengthFactor, byte offset) {
      byte[] source = sEncodedBytes;
      // Length shrinks by 2 per lengthFactor step; the first character is start * 2 + 70 and each
      // next one subtracts the table byte and 6.
      int length = 16 - lengthFactor * 2;
      int value = start * 2 + 70;
      byte[] result = new byte[length];
      int position = 0;
      // offset picks a 15-byte stride into the table, starting at index 4.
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
      builder.append(decodeString(key, key, key).intern()).append(errorText).append(errorCode);
      // A real error ends the dialog: session marked unauthenticated and the listener, which must
      // be non-null here, gets code 2.
      fragment.dismiss();
      SessionManager.getInstance().setFingerprintAuthenticated(false);
      fragment.mListener.onResult(new ResultEvent(EventType.Category.FINGERPRINT, 2));
    }

    @Override
    public final void onAuthenticationFailed() {
      // A non-matching finger does not end authentication; the sensor keeps listening and each
      // miss replays the shake.
      fragment.tvError.setVisibility(View.VISIBLE);
      fragment.tvError.startAnimation(AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.com_pelvinex_checkout_shake_text));
    }

    @Override
    public final void onAuthenticationSucceeded(android.hardware.fingerprint.FingerprintManager.AuthenticationResult result) {
      fragment.mIcon.setImageResource(R.drawable.com_pelvinex_checkout_fingerprint_success);
      // Posting on the icon view runs the report on the UI thread after SUCCESS_DELAY_MILLIS (1300
      // ms), so the success icon is seen first.
      fragment.mIcon.postDelayed(new SuccessReporter(this), SUCCESS_DELAY_MILLIS);
    }

    /**
     * Delayed task that finishes a successful authentication through the callback's fragment.
     */
    static final class SuccessReporter implements Runnable {

      private FingerprintCallback mCallback;

      SuccessReporter(FingerprintCallback outer) {
        this.mCallback = outer;
      }

      @Override
      public final void run() {
        // Dismissing first cancels the signal, so any later error callback is ignored, then the
        // session flag is set before the listener is told.
        mCallback.fragment.dismiss();
        SessionManager.getInstance().setFingerprintAuthenticated(true);
        mCallback.fragment.mListener.onFingerprintAuthenticated();
      }
    }
  }
}
