/*
 * Stand-in for an in-app billing purchase (see IabHelper).
 */
package billing.util;

public class Purchase {

    private String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
