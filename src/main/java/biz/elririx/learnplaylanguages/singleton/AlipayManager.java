package biz.elririx.learnplaylanguages.singleton;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Alipay payment service of the China build, which is not rebuilt: no payment
 * ever goes through.
 */
public class AlipayManager {

    private static final String TAG = AlipayManager.class.getSimpleName();
    private static final AlipayManager INSTANCE = new AlipayManager();

    public static AlipayManager getInstance() {
        return INSTANCE;
    }

    public void pay(Activity activity) {
        Log.i(TAG, "not paid");
    }
}
