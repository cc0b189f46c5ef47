// Stand-in for the card-checkout SDK's CardArtLoader (not the real SDK): no card is ever linked, so no card art.
package com.pelvinex.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class CardArtLoader {
    public static Drawable loadCardArt(Context context) {
        return null;
    }
}
