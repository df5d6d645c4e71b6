// Stand-in for the Bazaar in-app billing service (the real one is reached through the Bazaar
// store app). It answers unpaid: no owned purchase is found and a purchase never completes,
// unless a test itself called reportPurchase.
package com.bazaar.billing;

public class BazaarBilling {
    private static String purchasedSku;

    /** Test-only: from now on the service reports this SKU as bought (null: unpaid again). */
    public static void reportPurchase(String sku) {
        purchasedSku = sku;
    }

    /** Whether the user owns this SKU (the restore path). */
    public static boolean queryPurchase(String sku) {
        return sku.equals(purchasedSku);
    }

    /** Runs the purchase flow for this SKU; whether it completed. */
    public static boolean purchase(String sku) {
        return sku.equals(purchasedSku);
    }
}
