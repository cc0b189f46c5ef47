package com.pelvinex.checkout.widget;

import com.pelvinex.internal.SessionManager;

final class FingerprintAuthenticationDialogFragment$1$1 implements Runnable {

  private FingerprintAuthenticationDialogFragment$1 mCallback;

  FingerprintAuthenticationDialogFragment$1$1(FingerprintAuthenticationDialogFragment$1 outer) {
    this.mCallback = outer;
  }

  @Override
  public final void run() {
    mCallback.fragment.dismiss();
    SessionManager.getInstance().setFingerprintAuthenticated(true);
    mCallback.fragment.mListener.onFingerprintAuthenticated();
  }
}
