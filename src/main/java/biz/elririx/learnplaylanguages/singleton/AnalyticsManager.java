package biz.elririx.learnplaylanguages.singleton;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics service (its id is Settings.getFlurryID()), which is not rebuilt
 * here: each event is written to the log with its parameters. Safe to call from any thread.
 */
public class AnalyticsManager {

    private static final String TAG = AnalyticsManager.class.getSimpleName();
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public void trackEvent(String name, Map<String, String> params) {
        Log.i(TAG, name + " " + params);
    }
}
