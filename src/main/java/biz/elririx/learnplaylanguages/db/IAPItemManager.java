/*
 * Keeps a local record of in-app purchase items keyed by SKU, through one shared DroidParts entity
 * manager built on the application context. A record's status becomes 1 once its download
 * completes, and a failed download removes the record. isNeedToBeDownloaded combines these records
 * with the InAppPurchase catalogue, so an owned full bundle or language group covers the SKUs
 * under it.
 */
package biz.elririx.learnplaylanguages.db;

import android.content.Context;

import biz.elririx.learnplaylanguages.InAppPurchase;
import biz.elririx.learnplaylanguages.app.App;
import biz.elririx.learnplaylanguages.db.model.IAPItem;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.persist.sql.EntityManager;
import org.droidparts.persist.sql.stmt.Is;

public class IAPItemManager extends EntityManager<IAPItem>{
    private static IAPItemManager instance;

    public IAPItemManager(Context ctx) {
        super(IAPItem.class, ctx);
    }

    /**
     * Double-checked creation, so the manager lives for the whole process on the application
     * context.
     */
    public static IAPItemManager getInstance() {
        if (instance == null) {
            synchronized (IAPItemManager.class) {
                if (instance == null) instance = new IAPItemManager(App.get());
            }
        }
        return instance;
    }

    public IAPItem getBySku(String sku){
        return readFirst(select().where("sku", Is.EQUAL, sku));
    }

    public boolean hasSku(String sku){
        return select().where("sku", Is.EQUAL, sku).count() > 0;
    }

    public void markCompleted(String sku) {
        IAPItem item = getBySku(sku);
        if(item != null){
            item.setStatus(1);
            update(item);
        }
    }

    /**
     * Returns false both for an unknown SKU and for a record whose status is anything other than
     * 1.
     */
    public boolean isDownloadCompleted(String sku) {
        boolean result = false;
        IAPItem item = getBySku(sku);
        if(item != null){
            result = item.getStatus() == 1;
        }
        return result;
    }

    /**
     * The record is deleted rather than flagged, so hasSku turns false and the SKU counts as
     * needing download again.
     */
    public void markFailed(String sku) {
        IAPItem item = getBySku(sku);
        if(item != null){
            delete(item.id);
        }
    }

    public List<String> getSkus(){
        List<IAPItem> items = readAll(select());
        List<String> skus = new ArrayList<String>();
        for(IAPItem item : items){
            skus.add(item.getSku());
        }
        return  skus;
    }

    /**
     * Returns true only when there is no multi-full record, no record for the group SKU of this
     * SKU's language, and no record for the SKU itself. A SKU with no known language skips the
     * group check.
     */
    public boolean isNeedToBeDownloaded(String sku) {
        boolean result = false;
        //check whether we have a full anthology or "group" for selected sku
        IAPItem multi = getBySku(InAppPurchase.getSkuMultifull());
        if(multi == null){
            String lang = InAppPurchase.getLangForSku(sku);
            if(lang != null){
                String groupSku = InAppPurchase.getSkuGroupMap().get(lang);
                IAPItem groupItem = getBySku(groupSku);
                if(groupItem != null){
                    return result;
                }
            }
            IAPItem item = getBySku(sku);
            if(item == null){
                result = true;
            }
        }
        return  result;
    }

}
