package biz.elririx.learnplaylanguages.singleton;

import android.util.Log;

/**
 * Stand-in for the content server of the China build, which is not rebuilt: it hands out no
 * download, as nothing is paid for.
 */
public class ServerManager {

    private static final String TAG = ServerManager.class.getSimpleName();
    private static final ServerManager INSTANCE = new ServerManager();

    public static ServerManager getInstance() {
        return INSTANCE;
    }

    public void getDownloadURLFromAlipay(String iapIdentifier, String name) {
        Log.i(TAG, "no download for unpaid " + iapIdentifier + " " + name);
    }
}
