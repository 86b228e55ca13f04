/*
 * Reports whether the device has a connected active network by asking ConnectivityManager. Each
 * getInstance call builds a new object.
 */
package biz.elririx.learnplaylanguages.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private final Context context;

    private NetworkUtils(Context context) {
        // Keeps the application context, so the object holds on to no activity.
        this.context = context.getApplicationContext();
    }

    public static NetworkUtils getInstance(Context context) {
        return new NetworkUtils(context);
    }

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
