/*
 * Holds app-wide settings in one shared instance that is created on first use. At construction it
 * reads the bundled android_lpl.json asset into a JSON object, opens a private SharedPreferences
 * file, and restores the balloon-quiz scores and favorites from JSON strings saved there. Typed
 * getters and setters wrap the preferences, and each setter commits at once. Favorites, quiz
 * scores and the download list are kept as JSON text under fixed keys, and their methods reparse
 * or rewrite that text on each change. Build checks compare a fixed flavor string, and the SKU
 * builders combine those checks with the foreign language code from App; in-app purchase models
 * arrive later from a background Parse query.
 */
package biz.elririx.learnplaylanguages.singleton;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import biz.elririx.learnplaylanguages.app.App;
import biz.elririx.learnplaylanguages.db.ProductListDb;
import biz.elririx.learnplaylanguages.db.model.IAPParseModel;
import biz.elririx.learnplaylanguages.db.model.Item;
import biz.elririx.learnplaylanguages.db.model.Section;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs App.get() to return a live application before the first getInstance call, because the
 * constructor and most methods read its context.
 */
public class Settings {

    /**
     * The single instance made by getInstance; null until the first call.
     */
    private static Settings SETTINGS;
    private SharedPreferences prefs;
    /**
     * prefs is read directly, while prefsEdit is one editor obtained once in the constructor and
     * reused by every setter below, each of which commits immediately.
     */
    private SharedPreferences.Editor prefsEdit;

    /**
     * Language codes grouped per region. The three getters return these arrays themselves, not
     * copies, so a caller that writes into one changes it for every later caller.
     */
    private final String[] euroweLanguageList = new String[]{
            "engus", "spa", "por", "deu", "fra"
    };

    private final String[] asiaseLanguageList = new String[]{
            "vie", "tha", "msazsm", "msaind"
    };

    private final String[] asianeLanguageList = new String[]{
            "zhosi", "zhocan", "jpn", "kor"
    };

    public String[] getEuroweLanguageList() {
        return euroweLanguageList;
    }

    public String[] getAsianeLanguageList() {
        return asianeLanguageList;
    }

    public String[] getAsiaseLanguageList() {
        return asiaseLanguageList;
    }

    /**
     * Product table used to look up per-language values such as Base_Language_Code and
     * Android_lpl_Identifier.
     */
    ProductListDb productListDB;
    /**
     * Parsed android_lpl.json; stays null when the asset cannot be opened or parsed.
     */
    public JSONObject androidJSONDictionary;
    public String lastAudioNameString;
    public String last2AudioNameString;
    /**
     * Keys are "kBalloonQuiz" followed by section id and language, values are best scores; saved
     * as text under kBalloonQuizDictionary.
     */
    public JSONObject balloonQuizDictionary;
    /**
     * Keyed by Item.favoriteUniqueKey(). Each value is an object holding note and dateAdded, or
     * dateDeleted once removed, so removed entries stay in the dictionary as tombstones.
     */
    public JSONObject favoriteDictionary;
    /**
     * Filled asynchronously by getAllIAPItemsFromParse; null until that query succeeds.
     */
    public List<IAPParseModel> IAPParseModelList;

    /**
     * If true, the build is for China user.
     */
    public static boolean isChinaBuild() {
        // Compares the fixed string "google" with a build code. As written, this check and the
        // other regional checks below compare against different strings, so they return false.
        return "google".equals("china");
    }

    /**
     * If true, the build is for indonesia user.
     */
    public boolean isIndonesiaSingleLanguageBuild() {
        return "google".equals("msaind");
    }

    /**
     * If true, the build is for US user.
     */
    public boolean isUSSingleLanguageBuild() {
        return "google".equals("engus");
    }

    /**
     * If true, the build is for China user.
     */

    public boolean isChinaSingleLanguageBuild() {
        return "google".equals("zhosi");
    }

    /**
     * If true, the build is for France user.
     */

    public boolean isFranceSingleLanguageBuild() {
        return "google".equals("fra");
    }


    /**
     * If true, the build is for Germany user.
     */
    public boolean isGermanySingleLanguageBuild() {
        return "google".equals("deu");
    }

    /**
     * If true, the build is for Hongkong user.
     */
    public boolean isHongkongSingleLanguageBuild() {
        return "google".equals("zhocan");
    }

    /**
     * If true, the build is for Japan user.
     */
    public boolean isJapanSingleLanguageBuild() {
        return "google".equals("jpn");
    }

    /**
     * If true, the build is for Malaysia user.
     */
    public boolean isMalaysiaSingleLanguageBuild() {
        return "google".equals("msazsm");
    }

    /**
     * If true, the build is for Portugal user.
     */
    public boolean isPortugalSingleLanguageBuild() {
        return "google".equals("por");
    }

    /**
     * If true, the build is for Saudi Arabia user.
     */
    public boolean isSaudiArabiaSingleLanguageBuild() {
        return "google".equals("ara");
    }

    /**
     * If true, the build is for South Korea user.
     */
    public boolean isSouthKoreaSingleLanguageBuild() {
        return "google".equals("kor");
    }

    /**
     * If true, the build is for Spain user.
     */
    public boolean isSpainSingleLanguageBuild() {
        return "google".equals("spa");
    }

    /**
     * If true, the build is for Taiwan user.
     */

    public boolean isTaiwanSingleLanguageBuild() {
        return "google".equals("zhotr");
    }

    /**
     * If true, the build is for Thailand user.
     */
    public boolean isThailandSingleLanguageBuild() {
        return "google".equals("tha");
    }


    /**
     * If true, the build is for Vietnam user.
     */
    public boolean isVietnamSingleLanguageBuild() {
        return "google".equals("vie");
    }

    public boolean isAsiaseGroupLanguageBuild() {
        // The three group checks feed isGroupLanguageApp and choose the region segment in both
        // group SKU builders.
        return "google".equals("asiase");
    }

    public boolean isAsianeGroupLanguageBuild() {
        return "google".equals("asiane");
    }

    public boolean isEuroweGroupLanguageBuild() {
        return "google".equals("eurowe");
    }



    // isSlowMode
    public boolean isSlowMode() {
        // Reads the stored flag, falling back to false when the key was never written; the
        // phonetic, audio and sound-effect flags below default to true instead.
        return getBool("isSlowMode", false);
    }

    // isEnablePhoneticText
    public boolean isEnablePhoneticText() {
        return getBool("isEnablePhoneticText", true);
    }

    // isAudioEnabled
    public boolean isAudioEnabled() {
        return getBool("isAudioEnabled", true);
    }

    // isSoundEffectEnabled
    public boolean isSoundEffectEnabled() {
        return getBool("isSoundEffectEnabled", true);
    }

    // isSwitchPhoneticText
    public boolean isSwitchPhoneticText() {
        return getBool("isSwitchPhoneticText", true);
    }

    public void setIsSlowMode(boolean isSlowMode) {
        // Writes through setBool, which commits synchronously, so the matching getter sees the new
        // value straight after.
        setBool("isSlowMode", isSlowMode);
    }

    public void setIsEnablePhoneticText(boolean isEnablePhoneticText) {
        setBool("isEnablePhoneticText", isEnablePhoneticText);
    }

    public void setIsAudioEnabled(boolean isAudioEnabled) {
        setBool("isAudioEnabled", isAudioEnabled);
    }

    public void setIsSoundEffectEnabled(boolean isSoundEffectEnabled) {
        setBool("isSoundEffectEnabled", isSoundEffectEnabled);
    }

    public void setIsSwitchPhoneticText(boolean isSwitchPhoenticText) {
        setBool("isSwitchPhoneticText", isSwitchPhoenticText);
    }


    // Google build
    public static boolean isGoogleBuild() {
        // Compares "google" with itself, so this returns true, while isAmazonBuild compares with a
        // different string and returns false.
        return "google".equals("google");
    }

    // Amazon build
    public static boolean isAmazonBuild() {
        return "google".equals("amazon");
    }

    // Android is considered in debug mode
    // if the application is flagged as debuggable
    public static boolean isInDebugMode() {

        // Starts as true, so if the package lookup fails the app is treated as debuggable.
        boolean isInDebugMode = true;
        Context ctx = App.get().getApplicationContext();

        try {
            // Looks up this app's own package and tests the FLAG_DEBUGGABLE bit of its application
            // flags; any nonzero result means debuggable.
            isInDebugMode = (
                    (ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)
                            != 0);
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
        return (isInDebugMode);
    }

    public Settings() {

        // load json from assets
        loadJSONFromAsset();

        productListDB = new ProductListDb(App.get().getApplicationContext());

        // All stored state lives in this one private preferences file; prefs must be assigned
        // before getStr and setIsDownloading below, which read and write through it.
        prefs = App.get().getApplicationContext().getSharedPreferences("biz.elririx.learnplaylanguages", Context.MODE_PRIVATE);
        prefsEdit = prefs.edit();

        lastAudioNameString = "";
        last2AudioNameString = "";

        // Empty objects are set first, so both dictionaries are non-null even when nothing was
        // saved or the saved text does not parse.
        balloonQuizDictionary = new JSONObject();
        favoriteDictionary = new JSONObject();

        String balloonJSONString = getStr("kBalloonQuizDictionary");
        String favoriteJSONString = getStr("kFavoriteDictionary");

        // Clears the downloading flag on each creation, so a flag left true by an earlier process
        // does not carry into a new one.
        setIsDownloading(false);

        // getStr returns null for a key never saved, and the empty dictionary is then kept.
        if (balloonJSONString != null) {
            try {
                balloonQuizDictionary = new JSONObject(balloonJSONString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (favoriteJSONString != null) {
            try {
                favoriteDictionary = new JSONObject(favoriteJSONString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public void loadJSONFromAsset() {

        Context ctx = App.get().getApplicationContext();
        try {
            InputStream inputStream = ctx.getResources().getAssets().open("android_lpl.json");

            // The buffer is sized from available() and filled by a single read whose returned
            // count is ignored.
            int size = inputStream.available();
            byte[] buffer = new byte[size];

            //noinspection ResultOfMethodCallIgnored
            inputStream.read(buffer);

            inputStream.close();

            // Decodes the bytes as UTF-8 before parsing them as JSON.
            String json = new String(buffer, "UTF-8");

            androidJSONDictionary = new JSONObject(json);

        } catch (IOException e) {
            // An unreadable or malformed asset is only logged, leaving androidJSONDictionary as it
            // was.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public String getFlurryID() {

        // Entries in the asset are keyed by package name, so each app package reads its own ids.
        String packageName = App.get().getApplicationContext().getPackageName();

        String flurryIDString = "";
        try {
            // Returns "" when the package entry or the flurry_id key is missing, because the
            // JSONException is caught.
            flurryIDString = androidJSONDictionary.getJSONObject(packageName).getString("flurry_id");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return flurryIDString;
    }

    public String getGoogleAPIID() {

        String packageName = App.get().getApplicationContext().getPackageName();

        String googleAPIIDString = "";
        try {
            // Same lookup as getFlurryID with the google_api_id key; "" when either level is
            // missing.
            googleAPIIDString = androidJSONDictionary.getJSONObject(packageName).getString("google_api_id");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return googleAPIIDString;
    }

    /**
     * A value of this package's entry in android_lpl.json, such as the server addresses; "" when
     * it is missing.
     */
    public String getConfigValue(String key) {
        try {
            return androidJSONDictionary.getJSONObject(App.get().getPackageName()).getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, such as a missing key or a missing package entry.
        return "";
    }

    public static boolean isInTestMode() {
        // Test mode is the same as debuggable; no separate flag is read.
        return isInDebugMode();
    }

    public boolean isMainLanguageinSingleLanguageApp() {

        // Looks up Base_Language_Code for the current foreign language and reports whether that
        // language is its own base; for example, a language "x" whose base code is "x" gives true.
        String languagecodeString = productListDB.getValue(App.get().getForeignLang(), "Base_Language_Code");

        String app_untranslatedLang = App.get().getForeignLang();

        // A null lookup result gives false, since equals is called on the foreign language.
        return (app_untranslatedLang.equals(languagecodeString));

    }

    public boolean isGroupLanguageApp() {

        boolean isGroupLanguageApp = false;

        // True for any one of the three region group builds.
        if (isAsiaseGroupLanguageBuild() || isAsianeGroupLanguageBuild() || isEuroweGroupLanguageBuild()) {
            isGroupLanguageApp = true;
        }
        return isGroupLanguageApp;
    }

    public boolean isSingleLanguageApp() {

        boolean isSingleLanguageApp = false;

        // True if any single-language build check matches; the region group builds are not counted
        // here.
        if (isChinaSingleLanguageBuild() || isIndonesiaSingleLanguageBuild() || isUSSingleLanguageBuild() ||
                isFranceSingleLanguageBuild() || isGermanySingleLanguageBuild() || isHongkongSingleLanguageBuild() ||
                isJapanSingleLanguageBuild() || isMalaysiaSingleLanguageBuild() || isPortugalSingleLanguageBuild() ||
                isSaudiArabiaSingleLanguageBuild() || isSouthKoreaSingleLanguageBuild() || isSpainSingleLanguageBuild() ||
                isTaiwanSingleLanguageBuild() || isTaiwanSingleLanguageBuild() || isThailandSingleLanguageBuild() || isVietnamSingleLanguageBuild()
                ) {
            isSingleLanguageApp = true;
        }

        return isSingleLanguageApp;
    }

    public void getAllIAPItemsFromParse() {
        // Starts a background query on the IAPParseModel class; results arrive later on the
        // callback, so getAllIAPItems can still return null right after this call.
        ParseQuery<IAPParseModel> query = ParseQuery.getQuery(IAPParseModel.class);
        query.findInBackground(new FindCallback<IAPParseModel>() {
            @Override
            public void done(List<IAPParseModel> iapParseModelList, ParseException e) {
                // On error the previous list, which may be null, is kept.
                if (e == null) {
                    IAPParseModelList = iapParseModelList;
                }
            }
        });

    }

    public List<IAPParseModel> getAllIAPItems() {

        // Returns the cached list, or null when no query has succeeded yet.
        if (IAPParseModelList != null) {

            return IAPParseModelList;
        } else {
            return null;
        }
    }

    public IAPParseModel getIAPParseModel(String inAppIdentifier) {

        List<IAPParseModel> iapParseModelList = this.getAllIAPItems();

        if (iapParseModelList != null) {

            // Linear scan comparing identifiers; the first match wins, and null comes back when
            // the list is missing or holds no match.
            for (IAPParseModel IAPParseModel : iapParseModelList) {

                if (IAPParseModel.getIdentifier().equals(inAppIdentifier)) {

                    return IAPParseModel;
                }
            }
        }

        return null;
    }

    // Set if the review prompt was already shown
    public void setIsAlreadyShowReview(String thresholdKey, boolean isAlreadyShow) {
        // The key is chosen by the caller, so each threshold gets its own flag in the shared
        // preferences; an unset key reads as false.
        setBool(thresholdKey, isAlreadyShow);
    }

    public boolean checkIsAlreadyShowReview(String thresholdKey) {
        return getBool(thresholdKey, false);
    }


    ///////////////////////////////////////////////////
    // isItemFavorited
    ///////////////////////////////////////////////////

    public boolean isItemFavorited(Item theItem) {
        boolean result = false;

        try {
            if (favoriteDictionary != null) {
                // An entry counts as favorited only if it exists and has no non-null dateDeleted;
                // removeFavoritePhrase keeps the entry but stamps that field.
                if (favoriteDictionary.isNull(theItem.favoriteUniqueKey()) == false) {
                    JSONObject favoriteDict = favoriteDictionary.getJSONObject(theItem.favoriteUniqueKey());

                    if (favoriteDict != null) {
                        if (!favoriteDict.isNull("dateDeleted"))
                            result = false;
                        else
                            result = true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


    ///////////////////////////////////////////////////
    // Get 3 string
    ///////////////////////////////////////////////////

    public String getSKUforSingleLanguageApp() {

        // If "Android_lpl_Identifier" is abc, the SKU is biz.elririx.abc.full.
        String skuString = "biz.elririx." + productListDB.getValue(App.get().getForeignLang(), "Android_lpl_Identifier") + ".full";

        return skuString;

    }

    public String getSingleLanguageSKUforGroupLanguageApp() {

        // The SKU is built from a fixed prefix, the region picked by the first matching group
        // check, the lowercased foreign language code and a fixed suffix.
        String skuString = "biz.elririx.lpl.";

        String skuEnding = ".full";

        String regionString = "";

        if (isAsianeGroupLanguageBuild()) {
            regionString = "asiane";
        } else if (isAsiaseGroupLanguageBuild()) {
            regionString = "asiase";
        } else if (isEuroweGroupLanguageBuild()) {
            regionString = "eurowe";
        }

        // An eurowe build with language "FRA" gives biz.elririx.lpl.eurowe.fra.full. With no
        // group build the region is empty, giving biz.elririx.lpl..fra.full.
        skuString = skuString + regionString + "." + App.get().getForeignLang().toLowerCase() + skuEnding;

        return skuString;

    }

    public String getGroupLanguageSKUforGroupLanguageApp() {

        String skuString = "biz.elririx.lpl.";
        String skuEnding = ".full";

        // Same region choice as getSingleLanguageSKUforGroupLanguageApp, but with no language
        // segment, so one SKU covers the whole group.
        String regionString = "";

        if (isAsianeGroupLanguageBuild()) {
            regionString = "asiane";
        } else if (isAsiaseGroupLanguageBuild()) {
            regionString = "asiase";
        } else if (isEuroweGroupLanguageBuild()) {
            regionString = "eurowe";
        }

        // An asiane build gives biz.elririx.lpl.asiane.full.
        skuString = skuString + regionString + skuEnding;

        return skuString;

    }




    ///////////////////////////////////////////////////
    // getUserNoteOfPhrase
    ///////////////////////////////////////////////////

    public String getUserNoteOfPhrase(Item theItem) {

        String result = "";

        // The note is read only for items that isItemFavorited accepts, so an entry stamped with
        // dateDeleted yields "".
        if (isItemFavorited(theItem)) {

            try {

                if (favoriteDictionary != null) {

                    if (favoriteDictionary.isNull(theItem.favoriteUniqueKey()) == false) {
                        // A missing note key throws JSONException, which is caught and leaves the
                        // result as "".
                        result = (String) favoriteDictionary.getJSONObject(theItem.favoriteUniqueKey()).get("note");
                    }
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        return result;
    }


    ///////////////////////////////////////////////////
    // saveFavoritePhrase
    ///////////////////////////////////////////////////

    public void saveFavoritePhrase(Item theItem, String note) {

        // A null note is stored as "".
        String filteredNote = "";

        if (note != null) {
            filteredNote = note;
        }

        try {
            // Starts from an empty object when the item has no entry yet.
            JSONObject favoriteDict = new JSONObject();

            // Reuses the existing entry, so saving again after a removal revives the same object.
            if (favoriteDictionary.isNull(theItem.favoriteUniqueKey()) == false) {
                favoriteDict = favoriteDictionary.getJSONObject(theItem.favoriteUniqueKey());
            }

            // Dropping dateDeleted is what makes isItemFavorited report the item as favorited
            // again.
            if (favoriteDict.has("dateDeleted")) {
                favoriteDict.remove("dateDeleted");
            }

            favoriteDict.put("note", filteredNote);

            Date date = new Date();

            // Stored as seconds since the epoch in a double; for example, 1500 ms becomes 1.5.
            double timeDouble = date.getTime();

            favoriteDict.put("dateAdded", timeDouble / 1000);

            // The whole dictionary is rewritten to preferences as text on each save.
            favoriteDictionary.put(theItem.favoriteUniqueKey(), favoriteDict);

            prefsEdit.putString("kFavoriteDictionary", favoriteDictionary.toString());
            prefsEdit.commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    ///////////////////////////////////////////////////
    // removeFavoritePhrase
    ///////////////////////////////////////////////////

    public void removeFavoritePhrase(Item theItem) {

        try {

            // Items never favorited are left alone; existing entries are kept and stamped with
            // dateDeleted instead of being dropped from the dictionary.
            if (favoriteDictionary.isNull(theItem.favoriteUniqueKey()) == false) {
                JSONObject favoriteDict = favoriteDictionary.getJSONObject(theItem.favoriteUniqueKey());

                // dateAdded is removed only when a note is present; saveFavoritePhrase always
                // writes both together.
                if (favoriteDict.has("note")) {
                    favoriteDict.remove("note");
                    favoriteDict.remove("dateAdded");
                }

                Date date = new Date();

                double timeDouble = date.getTime();

                // The deletion time is stored in seconds, the same unit as dateAdded.
                favoriteDict.put("dateDeleted", timeDouble / 1000);

                favoriteDictionary.put(theItem.favoriteUniqueKey(), favoriteDict);

                prefsEdit.putString("kFavoriteDictionary", favoriteDictionary.toString());
                // Committed immediately, so the removal stamp survives a restart.
                prefsEdit.commit();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Creates the instance on first use; the constructor reads assets, the product database and
     * preferences, so the first call carries that cost.
     */
    public static Settings getInstance() {
        if (SETTINGS == null) {
            SETTINGS = new Settings();
        }
        return SETTINGS;
    }


    // Funcion for remove JSON from JSONArray
    public static JSONArray remove(final int idx, final JSONArray from) {
        // Copies the array into a list of objects, removes the entry at idx, and builds a new
        // array from the rest, leaving the input array unchanged. Because asList skips entries
        // that are not objects, idx counts only object entries, and an out-of-range idx throws
        // IndexOutOfBoundsException.
        final List<JSONObject> objs = asList(from);
        objs.remove(idx);

        final JSONArray ja = new JSONArray();
        for (final JSONObject obj : objs) {
            ja.put(obj);
        }

        return ja;
    }

    public static List<JSONObject> asList(final JSONArray ja) {
        final int len = ja.length();
        final ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
        for (int i = 0; i < len; i++) {
            // optJSONObject returns null for entries that are not objects, and those are dropped,
            // so the list can be shorter than the array.
            final JSONObject obj = ja.optJSONObject(i);
            if (obj != null) {
                result.add(obj);
            }
        }
        return result;
    }

    /**
     * setIsDownloading
     */
    public void setIsDownloading(Boolean isDownloading) {

        // isDownloading must not be null, because it is unboxed for setBool.
        setBool("isDownloading", isDownloading);
    }

    /**
     * checkIsDownloading
     */
    public Boolean checkIsDownloading() {
        return prefs.getBoolean("isDownloading", false);
    }

    /**
     * setDownloadJSONArray
     */
    public void setDownloadJSONArray(String productID, String title, int unzipProgress, int status) {

        // 1. No this Name and Array, set new array
        if (prefs.contains("kDownload") == false) {

            // With no saved list yet, a new array holding only this record is created and saved.
            JSONArray downloadJSONArray = new JSONArray();

            JSONObject downloadJSONObject = new JSONObject();

            try {
                downloadJSONObject.put("productID", productID);
                downloadJSONObject.put("title", title);
                downloadJSONObject.put("progress", unzipProgress);
                downloadJSONObject.put("status", status);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Save object to array
            downloadJSONArray.put(downloadJSONObject);

            // Kept as one JSON string under kDownload, written with setStr.
            setStr("kDownload", downloadJSONArray.toString());

        } else {

            boolean isAlreadyInsideJSONArray = false;

            try {

                // The saved text is parsed afresh on each call, and after an edit the whole array
                // is written back.
                JSONArray downloadJSONArray = new JSONArray(prefs.getString("kDownload", null));

                for (int i = 0; i < downloadJSONArray.length(); i++) {

                    // Records are matched by productID with equals, so ids must match exactly;
                    // each matching record is overwritten with the new title, progress and status.
                    JSONObject downloadJSONObject = (JSONObject) downloadJSONArray.get(i);

                    // If already inside, update object in the array
                    if (downloadJSONObject.get("productID").equals(productID)) {

                        downloadJSONObject.put("productID", productID);
                        downloadJSONObject.put("title", title);
                        downloadJSONObject.put("progress", unzipProgress);
                        downloadJSONObject.put("status", status);

                        isAlreadyInsideJSONArray = true;

                        // Saved inside the loop for each match, so a duplicated id is updated and
                        // saved once for each copy.
                        setStr("kDownload", downloadJSONArray.toString());
                    }
                }

                // no this object in the array, add object in the array
                if (isAlreadyInsideJSONArray == false) {

                    // Init jsondownload
                    JSONObject downloadJSONObject = new JSONObject();

                    downloadJSONObject.put("productID", productID);
                    downloadJSONObject.put("title", title);
                    downloadJSONObject.put("progress", unzipProgress);
                    downloadJSONObject.put("status", status);
                    // A new id is appended at the end, so the array keeps insertion order.
                    downloadJSONArray.put(downloadJSONObject);
                    setStr("kDownload", downloadJSONArray.toString());

                }

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

    }

    /**
     * removeNotYetDownloadedItemsFromDownloadJSONArrayFromPreference
     */

    public void removeNotYetDownloadedItemsFromDownloadJSONArrayFromPreference() {

        // 0. Only when the download JSONArray (kDownload) exists
        if (prefs.contains("kDownload")) {

            // 0. Declare JSONArray
            JSONArray downloadJSONArray = getDownloadJSONArray();

            // Indexes are collected first and removed afterward, because removing while scanning
            // by index would shift later records.
            List<Integer> positionremovedList = new ArrayList<>();


            // 1. Find which need to remove from the Array (items still downloading)
            for (int i = 0; i < downloadJSONArray.length(); i++) {

                try {
                    // checkIfDownloading rereads the saved list for each id and decides from the
                    // first record with that id.
                    String productID = (String) ((JSONObject) downloadJSONArray.get(i)).get("productID");

                    boolean isDownloading = checkIfDownloading(productID);

                    if (isDownloading) {

                        positionremovedList.add(i);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // 2. Remove them from JSONArray, last first so earlier positions stay valid
            for (int j = positionremovedList.size() - 1; j >= 0; j--) {

                // With positions [1, 3], index 3 is removed first and then index 1, so the second
                // removal still hits the intended record; each call returns a new array.
                downloadJSONArray = Settings.remove(positionremovedList.get(j), downloadJSONArray);
            }

            // 3. Update Array in Preferences
            setStr("kDownload", downloadJSONArray.toString());

        }
    }

    /**
     * checkIfAlreadyDownloaded
     */
    public boolean checkIfAlreadyDownloaded(String productID) throws JSONException {
        boolean isAlreadyDownload = false;

        // Null when nothing is saved under kDownload, and the result then stays false.
        JSONArray downloadJSONArray = getDownloadJSONArray();

        if (downloadJSONArray != null) {
            for (int i = 0; i < downloadJSONArray.length(); i++) {
                JSONObject downloadJSONObject = (JSONObject) downloadJSONArray.get(i);
                if (downloadJSONObject.get("productID").equals(productID)) {
                    // Status 3 alone counts as downloaded; the first record with a matching id
                    // decides, and the loop stops there.
                    if (downloadJSONObject.getInt("status") == 3) {

                        isAlreadyDownload = true;
                    } else {

                        isAlreadyDownload = false;
                    }
                    break;
                }
            }
        }
        return isAlreadyDownload;
    }

    /**
     * checkIfDownloading
     */
    public boolean checkIfDownloading(String productID) throws JSONException {
        boolean isDownloading = false;

        JSONArray downloadJSONArray = getDownloadJSONArray();

        if (downloadJSONArray != null) {
            for (int i = 0; i < downloadJSONArray.length(); i++) {
                JSONObject downloadJSONObject = (JSONObject) downloadJSONArray.get(i);
                if (downloadJSONObject.get("productID").equals(productID)) {
                    // Status 1 or 2 counts as downloading; any other status, or no matching
                    // record, gives false.
                    if ((downloadJSONObject.getInt("status") == 2) || (downloadJSONObject.getInt("status") == 1)) {

                        isDownloading = true;
                    } else {

                        isDownloading = false;
                    }
                    break;
                }
            }
        }
        return isDownloading;
    }

    /**
     * getDownloadJSONArray
     */
    public JSONArray getDownloadJSONArray() {
        JSONArray downloadJSONArray = null;

        if (prefs.contains("kDownload")) {

            try {
                // Returns null when the key is absent or its text does not parse.
                downloadJSONArray = new JSONArray(getStr("kDownload", null));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return downloadJSONArray;
    }

    /**
     * setBalloonQuizScore
     */
    public void setBalloonQuizScore(Section theSection, String theLang, int score) {
        // Key is the section id followed by the language with no separator; for example, id 12 and
        // "fra" give 12fra, stored as kBalloonQuiz12fra.
        String keyString = theSection.getId() + theLang;

        int previousScore = getBalloonQuizScore(theSection, theLang);

        // Saves only a score equal to or above the stored best; a missing score reads as 0. For
        // example, with 7 stored, 5 is ignored and 9 replaces it.
        if (previousScore <= score) {

            try {
                // The in-memory dictionary is updated first, then the whole dictionary is saved as
                // text.
                balloonQuizDictionary.put("kBalloonQuiz" + keyString, score);

                // Save to preferences
                setStr("kBalloonQuizDictionary", balloonQuizDictionary.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * saveBalloonQuizScoreFromDictionary
     */
    public void saveBalloonQuizScoreFromDictionary() {
            // Save to preferences
            setStr("kBalloonQuizDictionary", balloonQuizDictionary.toString());

    }

    /**
     * getBalloonQuizScore
     */
    public int getBalloonQuizScore(Section theSection, String theLang) {
        String keyString = theSection.getId() + theLang;

        int returnInt = 0;

        // A missing key gives 0 without raising an exception.
        if (balloonQuizDictionary.has("kBalloonQuiz" + keyString)) {
            try {
                returnInt = balloonQuizDictionary.getInt("kBalloonQuiz" + keyString);

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        return returnInt;
    }

    public long getLong(String key) {
        // A missing key reads as 0.
        return prefs.getLong(key, 0);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        prefsEdit.putLong(key, value);
        // commit writes synchronously on the calling thread; each setter here does the same.
        prefsEdit.commit();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        prefsEdit.putInt(key, value);
        prefsEdit.commit();
    }

    public String getStr(String key) {
        // Returns null when the key is absent; the constructor relies on this to keep its empty
        // dictionaries.
        return prefs.getString(key, null);
    }

    public String getStr(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getBool(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void setBool(String key, boolean value) {
        prefsEdit.putBoolean(key, value);
        prefsEdit.commit();
    }


    public void setStr(String key, String value) {
        // Chains put and commit on the shared editor.
        prefsEdit.putString(key, value).commit();
    }

    public boolean checkContains(String key) {
        return prefs.contains(key);
    }

    public boolean isDoNotWantToReview(){
        // Reads false until setIsDoNotWantToReview stores true.
        return getBool("isDoNotWantToReview", false);
    }

    public void setIsDoNotWantToReview(Boolean isDoNotWantToReview){
        setBool("isDoNotWantToReview", isDoNotWantToReview);
    }

    public boolean getTopicNeedBlink(int topicID){

        // One flag per topic; for example, topic 7 uses key kIs7NeedBlink, and unset topics read
        // as false.
        String keyString = "kIs" + topicID + "NeedBlink";

        return getBool(keyString, false);

    }

    public void setTopicNeedBlink(int topicID, Boolean isBlink){

        String keyString = "kIs" + topicID + "NeedBlink";

        // isBlink must not be null, because setBool takes a primitive boolean.
        setBool(keyString, isBlink);

    }

    // Set and Get last review time in millisecond
    public void setLastReviewTimeInMillis(long timeInMillis){

        // Stored as a long under lastReviewTimeInMillis; getLastReviewTimeInMillis returns 0
        // before the first write.
        setLong("lastReviewTimeInMillis", timeInMillis);

    }

    public long getLastReviewTimeInMillis(){

        return getLong("lastReviewTimeInMillis", 0);

    }


}
