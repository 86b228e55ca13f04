/*
 * Hosts the settings screen: the activity shows a localized title both through setLocalizedTitle
 * and a centered custom action-bar view, adds SettingsFragment once, and refreshes the title on
 * resume and on every UILanguageChangeEvent. The nested fragment inflates its preferences from XML
 * under a preference theme, keeps four checkbox preferences in step with the Settings singleton,
 * syncs progress with Parse for a signed-in user, and offers a dialog for choosing the UI base
 * language. Choosing one stores it on the Parse installation, the preference and App, then posts
 * UILanguageChangeEvent, to which this activity and other subscribers such as the section list
 * react.
 */
package biz.elririx.learnplaylanguages.app;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;
import biz.elririx.learnplaylanguages.events.UILanguageChangeEvent;
import biz.elririx.learnplaylanguages.prefs.LanguagePreference;
import biz.elririx.learnplaylanguages.singleton.ProgressManager;
import biz.elririx.learnplaylanguages.singleton.Settings;
import biz.elririx.learnplaylanguages.utils.Utils;

import com.parse.ParseInstallation;
import com.parse.ParseUser;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

public class SettingsActivity extends BaseActivity
{
    /**
     * Text view of the custom action-bar title; it is assigned only when an action bar exists and
     * is rewritten in onResume and onEvent.
     */
    private TextView titleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setLocalizedTitle("MenuTitle_Settings");

        ActionBar actionBar = getActionBar();
        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);

            actionBar.setDisplayShowCustomEnabled(true);

            // The title is also drawn in this custom view, so both it and setLocalizedTitle have
            // to be refreshed whenever the language changes.
            LayoutInflater inflator = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View theView = inflator.inflate(R.layout.item_title, null);
            titleTextView = (TextView) theView.findViewById(R.id.titleTextView);
            titleTextView.setText(App.get().getLocalizedString("MenuTitle_Settings"));

            // WRAP_CONTENT with CENTER gravity keeps the custom title centered in the action bar.
            android.app.ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);
            actionBar.setCustomView(theView, params);
        }

        // After recreation the FragmentManager restores the fragment itself, so adding it only
        // when there is no saved state avoids a second copy.
        if (savedInstanceState == null)
        {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new SettingsFragment())
                    .commit();
        }

        // Registered from onCreate until onDestroy, so language changes reach the activity even
        // while it is paused or stopped.
        EventBus.getDefault().register(this);
    }

    /**
     * onEvent runs on the posting thread; the post shown here comes from setUILanguage inside a
     * dialog click handler, so it arrives on the main thread and may update views.
     */
    public void onEvent(UILanguageChangeEvent event)
    {
        setLocalizedTitle("MenuTitle_Settings");
        titleTextView.setText(App.get().getLocalizedString("MenuTitle_Settings"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-reads the localized title each time the screen comes back into view.
        setLocalizedTitle("MenuTitle_Settings");
        titleTextView.setText(App.get().getLocalizedString("MenuTitle_Settings"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    public static class SettingsFragment extends PreferenceFragment
            implements Preference.OnPreferenceClickListener
    {
        /**
         * Keys of the checkbox preferences that onViewCreated syncs and routes to
         * onPreferenceClick; their order matches both icon arrays.
         */
        private static final List<String> PREFS_KEYS = Arrays.asList("pref_play_audio",
                "pref_play_sound_effects", "pref_show_phonetics", "pref_switch_phonetics");

        private static final String PREF_UI_LANG = "pref_ui_lang";

        /**
         * Entry i is the "on" icon for PREFS_KEYS entry i; ICONS_UNCHECKED holds the "off" icons
         * in the same order.
         */
        private static final int[] ICONS_CHECKED = new int[]
        {
            R.drawable.icon_settings_audioon,
            R.drawable.icon_settings_soundeffect,
            R.drawable.icon_settings_showphonics,
            R.drawable.switch_black
        };

        private static final int[] ICONS_UNCHECKED = new int[]
        {
            R.drawable.icon_settings_audiooff,
            R.drawable.icon_settings_soundeffect_off,
            R.drawable.icon_settings_showphonics_off,
            R.drawable.switch_grey
        };

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_settings);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState)
        {
            // Cloning the inflater with this wrapper makes the layout use AppThemePreference
            // instead of the activity's theme.
            Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppThemePreference);

            LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);

            View rootView = localInflater.inflate(R.layout.fragment_settings, container, false);

            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Each checkbox key is synced with Settings and given this fragment as click listener;
            // findPreference's result is used without a null check, so each key must exist in
            // pref_settings.
            for(String pref : PREFS_KEYS)
            {
                Preference preference = findPreference(pref);

                updatePreferenceIcon(preference);

                preference.setOnPreferenceClickListener(this);
            }

            // The UI language preference opens a dialog instead of toggling, so it gets the
            // listener but no icon sync.
            Preference preference = findPreference(PREF_UI_LANG);
            if(preference != null)
            {
                preference.setOnPreferenceClickListener(this);
            }

            // Progress is synced with Parse only when a user is signed in.
            if(ParseUser.getCurrentUser() != null)
            {
                ProgressManager.getInstance().syncWithParse();
            }
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {

            // True, meaning the click is handled here, only for the UI language preference;
            // checkbox clicks return false.
            boolean result = false;

            if(PREF_UI_LANG.equals(preference.getKey()))
            {
                result = true;

                showLanguageSelectDialog();
            }else
            {
                // Each checkbox click flips its matching Settings flag; for example, clicking
                // audio while isAudioEnabled() is true stores false.
                if (preference.getKey().equals("pref_play_audio")) {
                    if (Settings.getInstance().isAudioEnabled() == false) {
                        Settings.getInstance().setIsAudioEnabled(true);
                    } else {
                        Settings.getInstance().setIsAudioEnabled(false);
                    }
                } else if (preference.getKey().equals("pref_play_sound_effects")) {
                    if (Settings.getInstance().isSoundEffectEnabled() == false) {
                        Settings.getInstance().setIsSoundEffectEnabled(true);
                    } else {
                        Settings.getInstance().setIsSoundEffectEnabled(false);
                    }
                } else if (preference.getKey().equals("pref_show_phonetics")) {
                    if (Settings.getInstance().isEnablePhoneticText() == false) {
                        Settings.getInstance().setIsEnablePhoneticText(true);
                    } else {
                        Settings.getInstance().setIsEnablePhoneticText(false);
                    }
                } else if (preference.getKey().equals("pref_switch_phonetics")) {
                    if (Settings.getInstance().isSwitchPhoneticText() == false) {
                        Settings.getInstance().setIsSwitchPhoneticText(true);
                    } else {
                        Settings.getInstance().setIsSwitchPhoneticText(false);
                    }
                }

                // Overwrites the checkbox's checked state and icon from Settings, so the widget
                // shows the value Settings now holds.
                updatePreferenceIcon(preference);
            }
            return result;
        }

        private void showLanguageSelectDialog()
        {
            // The current foreign language is left out of the choices, so the UI base language
            // cannot be set to the language being learned.
            String lang = App.get().getForeignLang();

            final List<String> keys = Utils.getResourcesList(getResources(), R.array.lang_keys);
            final List<String> values = Utils.getResourcesList(getResources(), R.array.lang_values);

            // keys and values are parallel arrays, so the same index is removed from both; for
            // keys [a, b, c] with foreign language b, the dialog shows the values for a and c, and
            // which = 1 selects c.
            int index = keys.indexOf(lang);
            if(index >= 0)
            {
                keys.remove(index);
                values.remove(index);
            }

            AlertDialog.Builder builder;

            // Skips the dialog when the fragment is not attached to an activity.
            if(getActivity() != null)
            {
                builder = new AlertDialog.Builder(getActivity())
                        .setTitle(App.get().getLocalizedString("Text_BaseLanguage"))
                        .setItems(values.toArray(new String[values.size()]), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The 'which' argument contains the index position
                                // of the selected item
                                setUILanguage(keys.get(which));
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

        private void setUILanguage(String lang)
        {
            // Does nothing unless the UI language preference exists; otherwise it saves the
            // language to the Parse installation in the background, stores it in the preference
            // and in App, and posts the event.
            LanguagePreference pref = (LanguagePreference) findPreference(PREF_UI_LANG);
            if(pref != null) {
                ParseInstallation.getCurrentInstallation().put("baseLanguage", lang);
                ParseInstallation.getCurrentInstallation().saveInBackground();
                pref.setValue(lang);
                // App is updated before the post so subscribers that query App see the new
                // language.
                App.get().setBaseLang(lang);
                EventBus.getDefault().post(new UILanguageChangeEvent(lang));
            }
        }

        private void updatePreferenceIcon(Preference preference)
        {
            // Only checkbox preferences are handled; each known key takes its checked state from
            // Settings and picks the matching on or off icon, e.g. audio disabled gives unchecked
            // with icon_settings_audiooff.
            if(preference instanceof CheckBoxPreference)
            {
                CheckBoxPreference pref = (CheckBoxPreference)preference;

                if(pref.getKey().equalsIgnoreCase("pref_show_phonetics"))
                {
                    pref.setChecked(Settings.getInstance().isEnablePhoneticText());

                    if(Settings.getInstance().isEnablePhoneticText())
                    {
                        pref.setIcon(R.drawable.icon_settings_showphonics);
                    }else
                    {
                        pref.setIcon(R.drawable.icon_settings_showphonics_off);
                    }

                }else if(pref.getKey().equalsIgnoreCase("pref_play_audio"))
                {
                    pref.setChecked(Settings.getInstance().isAudioEnabled());

                    if(Settings.getInstance().isAudioEnabled())
                    {
                        pref.setIcon(R.drawable.icon_settings_audioon);
                    }else
                    {
                        pref.setIcon(R.drawable.icon_settings_audiooff);
                    }

                }else if(pref.getKey().equalsIgnoreCase("pref_play_sound_effects"))
                {
                    pref.setChecked(Settings.getInstance().isSoundEffectEnabled());

                    if(Settings.getInstance().isSoundEffectEnabled())
                    {
                        pref.setIcon(R.drawable.icon_settings_soundeffect);
                    }else
                    {
                        pref.setIcon(R.drawable.icon_settings_soundeffect_off);
                    }

                }else if(pref.getKey().equalsIgnoreCase("pref_switch_phonetics"))
                {
                    pref.setChecked(Settings.getInstance().isSwitchPhoneticText());

                    if(Settings.getInstance().isSwitchPhoneticText())
                    {
                        pref.setIcon(R.drawable.switch_black);
                    }else
                    {
                        pref.setIcon(R.drawable.switch_grey);
                    }
                }else
                {
                    // Other keys take their icon from the checkbox's own checked state, using the
                    // key's PREFS_KEYS index into the two icon arrays.
                    int index = PREFS_KEYS.indexOf(pref.getKey());

                    if(index >= 0)
                    {
                        if (pref.isChecked())
                        {
                            pref.setIcon(ICONS_CHECKED[index]);
                        }
                        else
                        {
                            pref.setIcon(ICONS_UNCHECKED[index]);
                        }
                    }
                }
            }
        }
    }
}
