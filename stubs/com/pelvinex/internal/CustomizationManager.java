// Stand-in for the card-checkout SDK's CustomizationManager (not the real SDK): keeps the customization URL.
package com.pelvinex.internal;

public final class CustomizationManager {
    private static final CustomizationManager INSTANCE = new CustomizationManager();
    private String customizationUrl;

    public static CustomizationManager getInstance() {
        return INSTANCE;
    }

    public void setCustomizationUrl(String url) {
        customizationUrl = url;
    }
}
