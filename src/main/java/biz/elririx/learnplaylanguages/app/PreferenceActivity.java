package biz.elririx.learnplaylanguages.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;
import biz.elririx.learnplaylanguages.singleton.AlipayManager;
import biz.elririx.learnplaylanguages.singleton.ProgressManager;
import biz.elririx.learnplaylanguages.singleton.Settings;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.parse.ParseUser;

public class PreferenceActivity extends BaseActivity {
    private static final String TAG = PreferenceActivity.class.getSimpleName();

    private TextView titleTextView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);

        // With an action bar present, the home icon and default title are replaced by a custom
        // centered title view filled with the localized string.
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            final View titleView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_title, null);
            titleTextView = (TextView) titleView.findViewById(R.id.titleTextView);
            titleTextView.setText(App.get().getLocalizedString("MenuTitle_Settings&Info"));
            final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            actionBar.setCustomView(titleView, layoutParams);
        }

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, so adding again would stack a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The title is re-read on every resume, so the window title and custom view show whatever
        // string App returns for that key at the time.
        setLocalizedTitle("MenuTitle_Settings&Info");
        titleTextView.setText(App.get().getLocalizedString("MenuTitle_Settings&Info"));
    }

    /**
     * This is a preference fragment with its own layout. Butter Knife fields hold the info views,
     * and the fragment listens for clicks on three preferences itself.
     */
    public static class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

        @InjectView(R.id.text_app) TextView appNameView;
        @InjectView(R.id.text_version) TextView versionView;
        @InjectView(R.id.text_copyright) TextView copyrightView;
        @InjectView(R.id.syncWithCloudButton) Button syncWithCloudButton;
        @InjectView(R.id.downloadButton) Button downloadButton;
        @InjectView(R.id.autoSyncSwitch) Switch switchButton;
        @InjectView(R.id.syncAutoTextView) TextView syncAutoText;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);


        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            return inflater.inflate(R.layout.fragment_preference, container, false);

        }

        @Override
        public void onViewCreated(final View view, final Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Injection must happen before any field below is used, because the fields are null
            // until then.
            ButterKnife.inject(this, view);

            // The button label depends on whether a Parse user is logged in. setupViews repeats
            // this choice on every resume.
            if (ParseUser.getCurrentUser() != null) {
                syncWithCloudButton.setText(App.get().getLocalizedString("Sync_Cloud"));
            } else {
                syncWithCloudButton.setText(App.get().getLocalizedString("Sync_Login_Cloud_Sync"));
            }

            // The download button is hidden, but the view and its click binding remain.
            downloadButton.setVisibility(View.GONE);

            setupViews();

            // The switch shows the stored "syncAuto" flag, which defaults to false when it was
            // never set.
            if (Settings.getInstance().getBool("syncAuto", false)) {
                switchButton.setChecked(true);
            } else {
                switchButton.setChecked(false);
            }

            // Each button gets its own GradientDrawable: white fill, 10 px corner radius and a 2
            // px black stroke. Separate instances keep the two drawables' state apart.
            final GradientDrawable shapeDrawableSync = new GradientDrawable();
            shapeDrawableSync.setColor(Color.parseColor("#ffffff"));
            shapeDrawableSync.setCornerRadius(10.0f);
            shapeDrawableSync.setStroke(2, Color.parseColor("#000000"));
            syncWithCloudButton.setBackground(shapeDrawableSync);

            final GradientDrawable shapeDrawableDownload = new GradientDrawable();
            shapeDrawableDownload.setColor(Color.parseColor("#ffffff"));
            shapeDrawableDownload.setCornerRadius(10.0f);
            shapeDrawableDownload.setStroke(2, Color.parseColor("#000000"));
            downloadButton.setBackground(shapeDrawableDownload);

            syncAutoText.setText(App.get().getLocalizedString("Sync_Auto_Enable"));
            // This is a click listener, not a change listener. The setChecked calls above do not
            // fire it, so only user taps write "syncAuto".
            switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean on = ((Switch) v).isChecked();
                    if (on) {
                        Settings.getInstance().setBool("syncAuto", true);
                    } else {
                        Settings.getInstance().setBool("syncAuto", false);
                    }
                }
            });
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();

            ButterKnife.reset(this);
        }

        /**
         * Runs from both onViewCreated and onResume, so the texts and the sync label are refreshed
         * from App's localized strings each time the fragment resumes.
         */
        private void setupViews() {
            appNameView.setText(App.get().getLocalizedString("Product-Name"));
            copyrightView.setText(App.get().getLocalizedString("CellTitle_Settings&Info-CopyrightStatement"));

            versionView.setText(getVersion());
            syncAutoText.setText(App.get().getLocalizedString("Sync_Auto_Enable"));
            if (ParseUser.getCurrentUser() != null) {
                syncWithCloudButton.setText(App.get().getLocalizedString("Sync_Cloud"));
            } else {
                syncWithCloudButton.setText(App.get().getLocalizedString("Sync_Login_Cloud_Sync"));
            }
        }

        /**
         * Formats the version as name plus code padded to three digits. For example, versionName
         * "2.1" with versionCode 7 gives "2.1 (007)", while a code of 1234 prints in full. The
         * empty string is returned when the fragment is detached or the package lookup throws.
         */
        private String getVersion() {
            final Activity activity = getActivity();
            if ((activity != null) && (activity.getPackageManager() != null)) {
                try {
                    final PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    return String.format("%s (%03d)", packageInfo.versionName, packageInfo.versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "Version info error", e);
                }
            }
            return "";
        }

        @Override
        public void onResume() {
            super.onResume();

            // The preference list is cleared and reloaded from XML each time, so repeated resumes
            // do not pile up duplicate entries. That is also why the click listeners are attached
            // again here rather than once in onCreate.
            final PreferenceScreen preferenceScreen = getPreferenceScreen();
            if (preferenceScreen != null) {
                preferenceScreen.removeAll();
            }
            addPreferencesFromResource(R.xml.pref_settings_and_info);

            setupCustomPrefs();
            setupViews();
        }

        /**
         * Each of the three keys must exist in pref_settings_and_info. A missing key makes
         * findPreference return null, and the following setOnPreferenceClickListener call throws.
         */
        private void setupCustomPrefs() {
            Preference prefProgress = findPreference("pref_user_progress");
            prefProgress.setOnPreferenceClickListener(this);
            Preference prefSettings = findPreference("pref_settings");
            prefSettings.setOnPreferenceClickListener(this);
            Preference prefInfo = findPreference("pref_info");
            prefInfo.setOnPreferenceClickListener(this);
        }

        @OnClick(R.id.downloadButton)
        public void goToDownloadActivity() {
            Intent i = new Intent(getActivity(), DownloadProductActivity.class);
            startActivity(i);
        }

        /**
         * This acts only when Settings reports both test mode and the China build. It then starts
         * an AlipayManager payment from the host activity.
         */
        @OnClick(R.id.image_logo_button)
        public void testTapped() {
            if (Settings.isInTestMode() && Settings.isChinaBuild()) {
                AlipayManager.getInstance().pay(getActivity());
            }
        }


        @OnClick(R.id.syncWithCloudButton)
        public void syncWithCLoud() {
            // Without a Parse user, the "login" flag is cleared, StartActivity is opened and this
            // activity is finished, so Back does not return here.
            if (ParseUser.getCurrentUser() == null) {
                Settings.getInstance().setBool("login", false);
                Intent i = new Intent(getActivity(), StartActivity.class);
                startActivity(i);

                getActivity().finish();
            } else {
                // The sync is started before the dialog is built, and the dialog only reports that
                // syncing continues in the background. Its OK button just dismisses it.
                ProgressManager.getInstance().syncWithParse();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                        .setTitle(App.get().getLocalizedString(App.get().getLocalizedString("Sync_Confirm")))
                        .setMessage(App.get().getLocalizedString("Sync_Background"))
                        .setPositiveButton(App.get().getLocalizedString("ButtonText_OK"), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }


        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The preference key is first mapped to an index from 0 to 2 and then to a target. Any
            // other key leaves the index at -1, so nothing opens, yet the click is still reported
            // as handled.
            if (App.get().isTwoPane()) {
                int selection = -1;
                String title = null;
                Fragment fragment = null;
                switch (preference.getKey()) {
                    case "pref_user_progress":
                        selection = 0;
                        break;
                    case "pref_settings":
                        selection = 1;
                        break;
                    case "pref_info":
                        selection = 2;
                        break;
                }
                switch (selection) {
                    case 0:
                        title = "MenuTitle_UserProgress";
                        fragment = new UserProgressActivity.UserProgressFragment();
                        break;
                    case 1:
                        title = "MenuTitle_Settings";
                        fragment = new SettingsActivity.SettingsFragment();
                        break;
                    case 2:
                        fragment = new InfoActivity.InfoFragment();
                        title = "MenuTitle_Info";
                        break;
                }
                // In two-pane mode the chosen fragment replaces the list container. The
                // transaction goes on the back stack named after the title key, so Back restores
                // the previous pane.
                if (fragment != null && getFragmentManager() != null) {
                    getFragmentManager().beginTransaction()
                            .replace(R.id.list_container, fragment)
                            .addToBackStack(title)
                            .commit();
                }
            } else {
                // In single-pane mode each index starts its own activity, and the current screen
                // stays on the activity stack.
                final String key = preference.getKey();

                int selection = -1;
                switch (key) {
                    case "pref_user_progress":
                        selection = 0;
                        break;
                    case "pref_settings":
                        selection = 1;
                        break;
                    case "pref_info":
                        selection = 2;
                        break;
                }
                switch (selection) {
                    case 0:
                        final Intent i = new Intent(getActivity(), UserProgressActivity.class);
                        startActivity(i);
                        break;
                    case 1:
                        final Intent j = new Intent(getActivity(), SettingsActivity.class);
                        startActivity(j);
                        break;
                    case 2:
                        final Intent k = new Intent(getActivity(), InfoActivity.class);
                        startActivity(k);
                        break;
                }
            }

            // Returning true marks the click as consumed, so the preference's default click
            // handling does not also run.
            return true;
        }
    }
}
