package biz.elririx.learnplaylanguages.singleton;

import android.widget.Toast;

import biz.elririx.learnplaylanguages.Constants;
import biz.elririx.learnplaylanguages.InAppPurchase;
import biz.elririx.learnplaylanguages.app.App;
import biz.elririx.learnplaylanguages.db.IAPItemManager;
import biz.elririx.learnplaylanguages.db.model.IAPItem;
import biz.elririx.learnplaylanguages.events.InAppPurchaseDonwloadFinishedEvent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play billing. A bought product is recorded in IAPItemManager, which opens its sections.
 */
public class BillingProcessorManager implements BillingProcessor.IBillingHandler {

    private static BillingProcessorManager instance;

    public final BillingProcessor bp;

    /**
     * The app's Play licence key (google_play_license_key in android_lpl.json), with which the
     * library checks the signature of each purchase. None ships with the app.
     */
    private final String licenseKey = Settings.getInstance().getConfigValue("google_play_license_key");

    private BillingProcessorManager() {
        bp = new BillingProcessor(App.get(), licenseKey, this);
    }

    public static synchronized BillingProcessorManager getInstance() {
        if (instance == null) {
            instance = new BillingProcessorManager();
        }
        return instance;
    }

    /**
     * The products that open a paid section of lang, in the order they are offered: the
     * language's full version, its region group, all languages.
     */
    public List<String> getSkusForSection(String lang, int sectionId) {
        List<String> skus = new ArrayList<>();
        skus.add(InAppPurchase.getSkuFull(lang));
        String groupSku = InAppPurchase.getSkuGroupMap().get(lang);
        if (groupSku != null) {
            skus.add(groupSku);
        }
        skus.add(InAppPurchase.getSkuMultifull());
        return skus;
    }

    /**
     * The store's title and price of sku, or sku itself when the store does not list it.
     */
    public String getTitleAndPriceFromProductID(String sku) {
        SkuDetails details = bp.getPurchaseListingDetails(sku);
        return details != null ? details.title + " " + details.priceText : sku;
    }

    public void restorePurchase() {
        if (bp.loadOwnedPurchasesFromGoogle()) {
            onPurchaseHistoryRestored();
        } else {
            showMessage("IAP_Error_TryAgainLater");
        }
    }

    public Map<String, String> getSkuFull() {
        Map<String, String> skus = new HashMap<>();
        for (String lang : Constants.getLanguagesExcept(null)) {
            skus.put(lang, InAppPurchase.getSkuFull(lang));
        }
        return skus;
    }

    public Map<String, String> getSkuGroupMap() {
        return InAppPurchase.getSkuGroupMap();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        showMessage(record(productId) ? "IAP_Message_ProductPurchased" : "IAP_Error_ProductNotPurchased");
    }

    @Override
    public void onPurchaseHistoryRestored() {
        for (String sku : bp.listOwnedProducts()) {
            record(sku);
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        showMessage("IAP_Error_ProductNotPurchased");
    }

    @Override
    public void onBillingInitialized() {
    }

    /**
     * The content of every section ships with the app, so a bought product is ready at once.
     * Without a licence key the library checks no signature, so then nothing counts as bought.
     */
    private boolean record(String sku) {
        if (licenseKey.isEmpty()) {
            return false;
        }
        IAPItemManager manager = IAPItemManager.getInstance();
        if (!manager.hasSku(sku)) {
            manager.create(new IAPItem(sku));
        }
        manager.markCompleted(sku);
        EventBus.getDefault().post(new InAppPurchaseDonwloadFinishedEvent());
        return true;
    }

    private void showMessage(String key) {
        Toast.makeText(App.get(), App.get().getLocalizedString(key), Toast.LENGTH_LONG).show();
    }
}
