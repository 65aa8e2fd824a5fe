/*
 * Stand-in for the in-app billing inventory (see IabHelper): it owns nothing.
 */
package billing.util;

public class Inventory {

    public boolean hasPurchase(String sku) {
        return false;
    }
}
