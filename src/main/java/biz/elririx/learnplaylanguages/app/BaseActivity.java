package biz.elririx.learnplaylanguages.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import biz.elririx.learnplaylanguages.ui.LanguageAdapter;

/**
 * Base of the app's screens: localized texts and the choice of the language to learn.
 */
public class BaseActivity extends Activity {

    public String getLocalizedString(String key) {
        return App.get().getLocalizedString(key);
    }

    public void setLocalizedTitle(String key) {
        setTitle(getLocalizedString(key));
    }

    /**
     * Lists the languages that can be learned; the one picked becomes the language being learned.
     */
    public void showLangPopup() {
        final LanguageAdapter adapter = LanguageAdapter.create(this);
        new AlertDialog.Builder(this)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Row 0 is the list header.
                        if (which > 0) {
                            App.get().setForeignLang(adapter.getItem(which));
                        }
                    }
                })
                .show();
    }
}
