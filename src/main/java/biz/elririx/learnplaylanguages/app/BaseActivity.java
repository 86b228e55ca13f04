package biz.elririx.learnplaylanguages.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;

import biz.elririx.learnplaylanguages.R;
import biz.elririx.learnplaylanguages.ui.LanguageAdapter;

/**
 * Base of the app's screens: localized texts, the up button that closes a screen, and the choice
 * of the language to learn.
 */
public class BaseActivity extends Activity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Makes fragment the whole content of the screen, below an action bar with the up button.
     */
    protected void setContentFragment(Fragment fragment, Bundle savedInstanceState) {
        setContentView(R.layout.activity_fragment);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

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
