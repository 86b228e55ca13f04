package biz.elririx.learnplaylanguages.app;

import android.app.Application;

import biz.elririx.learnplaylanguages.Constants;
import biz.elririx.learnplaylanguages.R;
import biz.elririx.learnplaylanguages.db.IAPItemManager;
import biz.elririx.learnplaylanguages.db.ProductListDb;
import biz.elririx.learnplaylanguages.db.model.IAPParseModel;
import biz.elririx.learnplaylanguages.events.LanguageChangeEvent;
import biz.elririx.learnplaylanguages.singleton.BillingProcessorManager;
import biz.elririx.learnplaylanguages.singleton.ProgressManager;
import biz.elririx.learnplaylanguages.singleton.Settings;

import com.parse.Parse;
import com.parse.ParseObject;

import de.greenrobot.event.EventBus;

/**
 * The application: holds the languages chosen, the localized strings of the UI language and the
 * connection to the Parse server named in android_lpl.json.
 */
public class App extends Application {

    private static App instance;

    private ProductListDb productListDb;

    public static App get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // The strings follow the UI language: UILanguageChangeEvent reloads them.
        productListDb = new ProductListDb(this);
        productListDb.setLang(getBaseLang());
        productListDb.update();
        EventBus.getDefault().register(productListDb);

        Settings settings = Settings.getInstance();
        ParseObject.registerSubclass(IAPParseModel.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(settings.getConfigValue("parse_app_id"))
                .clientKey(settings.getConfigValue("parse_client_key"))
                .server(settings.getConfigValue("parse_server"))
                .build());
    }

    /**
     * The UI language; at first the first of the app's languages.
     */
    public String getBaseLang() {
        return Settings.getInstance().getStr("baseLang", Constants.getLanguagesExcept(null).get(0));
    }

    public void setBaseLang(String lang) {
        // The language being learned stays what it was, even where it was the default.
        Settings.getInstance().setStr("foreignLang", getForeignLang());
        Settings.getInstance().setStr("baseLang", lang);
    }

    /**
     * The language being learned; at first the first language other than the UI language.
     */
    public String getForeignLang() {
        return Settings.getInstance().getStr("foreignLang", Constants.getLanguagesExcept(getBaseLang()).get(0));
    }

    public void setForeignLang(String lang) {
        Settings.getInstance().setStr("foreignLang", lang);
        ProgressManager.getInstance().loadForLangCode(lang);
        EventBus.getDefault().post(new LanguageChangeEvent());
    }

    /**
     * The text of key in the UI language; an unknown key comes back as it is.
     */
    public String getLocalizedString(String key) {
        return productListDb.getValue(key);
    }

    public ProductListDb getProductListDatabase() {
        return productListDb;
    }

    public String getProductName(String lang) {
        return productListDb.getValue(lang, "Product-Name");
    }

    /**
     * Sections 91-99 are free; any other opens once a product that unlocks it was bought.
     */
    public boolean isSectionEnabled(String lang, int sectionId) {
        if (sectionId > 90 && sectionId <= 99) {
            return true;
        }
        for (String sku : BillingProcessorManager.getInstance().getSkusForSection(lang, sectionId)) {
            if (IAPItemManager.getInstance().hasSku(sku)) {
                return true;
            }
        }
        return false;
    }

    public boolean isTwoPane() {
        return getResources().getBoolean(R.bool.tablet);
    }

    public boolean isAudioEnabled() {
        return Settings.getInstance().isAudioEnabled();
    }

    public boolean isSoundEffectsEnabled() {
        return Settings.getInstance().isSoundEffectEnabled();
    }
}
