/*
 * Clickable link span for policy text: a click opens the stored URL through LinkHandler, which is
 * initialized right before each open, and updateDrawState keeps the inherited link styling but
 * turns the underline off.
 */
package com.pelvinex.checkout.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.pelvinex.internal.LinkHandler;

/**
 * Link span for policy text, drawn without an underline.
 */
class PolicyURLSpans extends URLSpan {
    private final String url;

    @Override
    public void onClick(View widget) {
        LinkHandler.initialize();
        LinkHandler.openLink(url, null, null);

    }

    public PolicyURLSpans(String urlResource) {
        super(urlResource);
        url = urlResource;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        super.updateDrawState(tp);
        tp.setUnderlineText(false);
    }
}
