// Stand-in for the card-checkout SDK's ViewStateManager (not the real SDK): there is no checkout view to track.
package com.pelvinex.internal;

import android.view.View;

public final class ViewStateManager {
    public static void setView(View view) {
    }
}
