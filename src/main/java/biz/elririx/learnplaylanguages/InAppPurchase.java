package biz.elririx.learnplaylanguages;

import android.content.Context;

import biz.elririx.learnplaylanguages.singleton.Settings;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The products on sale and where bought content is kept. A language's full version is
 * "biz.elririx.lpl.<lang>.full", a region group "biz.elririx.lpl.<region>.full" and all
 * languages together "biz.elririx.lpl.multifull".
 */
public class InAppPurchase {

    private static final String SKU_PREFIX = "biz.elririx.lpl.";
    private static final String SKU_FULL = ".full";

    public static String getSkuMultifull() {
        return SKU_PREFIX + "multifull";
    }

    public static String getSkuFull(String lang) {
        return SKU_PREFIX + lang.toLowerCase() + SKU_FULL;
    }

    /**
     * The language a single-language SKU is for, or null for group and multi-language SKUs.
     */
    public static String getLangForSku(String sku) {
        for (String lang : Constants.getLanguagesExcept(null)) {
            if (getSkuFull(lang).equals(sku)) {
                return lang;
            }
        }
        return null;
    }

    /**
     * Language code to the SKU of the region group that holds it.
     */
    public static Map<String, String> getSkuGroupMap() {
        Settings settings = Settings.getInstance();
        Map<String, String[]> regions = new HashMap<>();
        regions.put("eurowe", settings.getEuroweLanguageList());
        regions.put("asiase", settings.getAsiaseLanguageList());
        regions.put("asiane", settings.getAsianeLanguageList());

        Map<String, String> map = new HashMap<>();
        for (String lang : Constants.getLanguagesExcept(null)) {
            for (Map.Entry<String, String[]> region : regions.entrySet()) {
                if (Arrays.asList(region.getValue()).contains(lang.toLowerCase())) {
                    map.put(lang, SKU_PREFIX + region.getKey() + SKU_FULL);
                }
            }
        }
        return map;
    }

    public static String getAudioPath(Context context) {
        return new File(context.getFilesDir(), "content/audio").getPath();
    }

    public static String getPhotePath(Context context) {
        return new File(context.getFilesDir(), "content/photos").getPath();
    }
}
