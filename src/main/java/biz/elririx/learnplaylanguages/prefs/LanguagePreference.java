package biz.elririx.learnplaylanguages.prefs;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import biz.elririx.learnplaylanguages.app.App;

/**
 * Shows the chosen UI language. The settings screen handles the click with its own dialog.
 */
public class LanguagePreference extends Preference {

    public LanguagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(String langCode) {
        persistString(langCode);
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        return App.get().getLocalizedString("Language_" + getPersistedString(App.get().getBaseLang()));
    }
}
