/*
 * Holds NvPair entries; getNvPairs creates an empty list on its first call, so callers never get
 * null and can add to the returned list directly.
 */
package com.pelvinex.checkout.model.walletservices.external.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Nv Pairs List
 */
public class NvPairs {
    private static final long serialVersionUID = 66436l;
    private List<NvPair> nvPairs;

    public List<NvPair> getNvPairs() {
        if (nvPairs == null) {
            nvPairs = new ArrayList<>();
        }
        return nvPairs;
    }

}
