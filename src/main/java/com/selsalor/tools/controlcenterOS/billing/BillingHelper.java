// Stand-in for the store's in-app billing, which is not served here: every purchase answers unpaid.
package com.selsalor.tools.controlcenterOS.billing;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the in-app billing helper: there is no billing service here, so nothing is ever
 * bought and every purchase flow reports back unpaid.
 */
public class BillingHelper {
    /** Items owned; nothing in the app adds to it. */
    private static final Set<String> owned = new HashSet<>();

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(boolean success, String sku);
    }

    public static class PurchaseException extends Exception {
    }

    public static boolean isPurchased(String sku) {
        return owned.contains(sku);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener, String extraData) throws PurchaseException {
        listener.onPurchaseFinished(isPurchased(sku), sku);
    }
}
