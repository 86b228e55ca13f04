package biz.elririx.learnplaylanguages.singleton;

import android.util.Log;

/**
 * Stand-in for the Amazon Appstore purchase service of the Amazon build, which is not rebuilt:
 * nothing is ever bought through it.
 */
public class AmazonAppStoreManager {

    private static final String TAG = AmazonAppStoreManager.class.getSimpleName();
    private static final AmazonAppStoreManager INSTANCE = new AmazonAppStoreManager();

    public static AmazonAppStoreManager getInstance() {
        return INSTANCE;
    }

    public void purchase(String sku) {
        Log.i(TAG, "not purchased: " + sku);
    }

    public void restorePurchase() {
        Log.i(TAG, "nothing to restore");
    }
}
