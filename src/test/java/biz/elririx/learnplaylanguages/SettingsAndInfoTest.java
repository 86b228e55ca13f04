/*
 * Robolectric tests that drive the Settings & Info screens, which are reached from the main
 * screen's info button. They check four things: the toggles flip both the Settings singleton and
 * their checkbox icons; picking another interface language relabels open screens, keeps the
 * learned language and its progress, and is saved on the Parse installation; the user-progress
 * screen counts awards and resets them; and the info screen shows the guide and closes on home.
 * Each test reaches its screen through open, which clicks through the preferences list by
 * position. TOGGLES ties list positions 0 to 3 to preference keys.
 */
package biz.elririx.learnplaylanguages;

import android.app.AlertDialog;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import biz.elririx.learnplaylanguages.app.App;
import biz.elririx.learnplaylanguages.app.InfoActivity;
import biz.elririx.learnplaylanguages.app.MainActivity;
import biz.elririx.learnplaylanguages.app.PreferenceActivity;
import biz.elririx.learnplaylanguages.app.SettingsActivity;
import biz.elririx.learnplaylanguages.app.UserProgressActivity;
import biz.elririx.learnplaylanguages.singleton.ProgressManager;
import biz.elririx.learnplaylanguages.singleton.Settings;

import com.parse.ParseInstallation;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsAndInfoTest extends AppTestCase {

    /**
     * The order matters: position i of the settings list is clicked as TOGGLES[i], and icons()
     * reads the icons back in this same order, so the expected icon lists line up pairwise.
     */
    private static final List<String> TOGGLES = List.of("pref_play_audio", "pref_play_sound_effects",
            "pref_show_phonetics", "pref_switch_phonetics");

    @Test
    public void eachToggleSwitchesItsSettingAndIcon() {
        // Position 1 of the Settings & Info list opens SettingsActivity.
        SettingsActivity settings = open(startMain(), 1, SettingsActivity.class);
        // The action bar title and its custom title view.
        assertEquals(List.of("Settings", "Settings"), screenText(settings).subList(6, 8));
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        // One click per toggle. The assertions below expect all four to be off afterwards, so each
        // one must start on.
        for (int i = 0; i < TOGGLES.size(); i++) {
            clickItem(list, i);
        }

        Settings values = Settings.getInstance();
        assertFalse(values.isAudioEnabled() || values.isSoundEffectEnabled()
                || values.isEnablePhoneticText() || values.isSwitchPhoneticText());
        // The phonetics-switch toggle uses switch_grey as its off icon rather than an "_off"
        // drawable.
        assertEquals(List.of(R.drawable.icon_settings_audiooff, R.drawable.icon_settings_soundeffect_off,
                R.drawable.icon_settings_showphonics_off, R.drawable.switch_grey), icons(settings));

        // A second click on position 0 checks that the toggle works both ways, with the flag and
        // the icon turning back on together.
        clickItem(list, 0);
        assertTrue(values.isAudioEnabled());
        assertEquals(R.drawable.icon_settings_audioon, (int) icons(settings).get(0));
    }

    @Test
    public void anotherInterfaceLanguageRelabelsTheAppAndIsSavedOnTheInstallation() throws Exception {
        // Topic 1 gets progress before the language change, so the section list can later show
        // that this progress survives it.
        ProgressManager.getInstance().topicPlayedInMode(1, 5);
        MainActivity main = startMain();
        SettingsActivity settings = open(main, 1, SettingsActivity.class);
        // Position 4, after the four toggles, opens the interface-language dialog.
        clickItem((ListView) settings.findViewById(android.R.id.list), 4);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Spanish, the language being learned, is not offered.
        assertArrayEquals(new CharSequence[]{"English", "Français"}, shadowOf(dialog).getItems());
        // Item 1 is "Français"; the code stored for it is "Fra".
        shadowOf(dialog).clickOnItem(1);
        idle();

        assertEquals("Fra", App.get().getBaseLang());
        assertTrue(screenText(settings).containsAll(List.of("Réglages", "Français")));
        // The main activity, still alive behind Settings, must also be relabelled in French, not
        // just the screen where the choice was made.
        assertTrue(screenText(main).containsAll(List.of("Les bases", "Voyages")));
        // The language learned by default and its progress stay.
        assertEquals("Spa", App.get().getForeignLang());
        ImageView flag = (ImageView) main.findViewById(R.id.icon_flag);
        assertEquals(R.drawable.flag_spa, shadowOf(flag.getDrawable()).getCreatedFromResId());
        ExpandableListView sections = (ExpandableListView) main.findViewById(R.id.list);
        // Expanding section 0 puts its first topic at child 1, under the group header at child 0.
        // A drawable there shows that topic 1's award is still present.
        clickItem(sections, 0);
        assertNotNull(((ImageView) sections.getChildAt(1).findViewById(R.id.image)).getDrawable());
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // Saving the installation is asynchronous. The test waits until it has a server id and no
        // unsaved fields before it reads the stored value.
        waitFor(() -> installation.getObjectId() != null && !installation.isDirty());
        assertEquals("Fra", installation.getString("baseLanguage"));
        assertFalse(installation.isDirty());

        // Turned, the screen is made anew; the old one hears of language changes no more.
        ActivityController<SettingsActivity> turned = Robolectric.buildActivity(SettingsActivity.class).setup();
        // The instance is kept before recreate replaces it, so both the old and the new activity
        // can be checked against the bus.
        SettingsActivity old = turned.get();
        turned.recreate();
        // A recreated activity must leave the event bus. Otherwise language events would still
        // reach the destroyed instance.
        assertFalse(EventBus.getDefault().isRegistered(old));
        assertTrue(EventBus.getDefault().isRegistered(turned.get()));
    }

    @Test
    public void userProgressShowsAwardsCountsAndBestTimesUntilItIsReset() {
        // Topic 1 gets mode 5 and a best shuffle time of 65.3 seconds. That time is shown as
        // "01:05": 65 seconds is 1 minute 5 seconds, with the fraction dropped.
        ProgressManager progress = ProgressManager.getInstance();
        progress.topicLearnedPartially(1, false);
        progress.topicPlayedInMode(1, 5);
        progress.topicBestShuffleTime(1, 65.3);
        progress.topicLearnedPartially(2, false);
        progress.phraseLearned(1);
        progress.phraseLearned(2);
        UserProgressActivity userProgress = open(startMain(), 0, UserProgressActivity.class);

        // The order follows texts(): gold, silver, bronze, learner, learn, play. Topic 1 played in
        // mode 5 accounts for the single gold.
        assertEquals(List.of("1", "0", "0", "1", "2 (16%)", "5 (50%)"), texts(userProgress));
        assertTrue(screenText(userProgress).containsAll(List.of("Greetings", "Basics", "01:05")));

        // Reset first asks for confirmation. Nothing changes until the positive button is pressed,
        // and each idle lets the dialog and the refresh run.
        userProgress.findViewById(R.id.button_reset).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(List.of("0", "0", "0", "0", "0 (0%)", "0 (0%)"), texts(userProgress));
        // A topic with no best time shows "--" in place of a time.
        assertTrue(screenText(userProgress).contains("--"));
    }

    @Test
    public void aBestTimesRowScrolledOntoAPartlyLearnedTopicShowsNoAward() {
        ProgressManager progress = ProgressManager.getInstance();
        progress.topicLearnedPartially(1, false);
        progress.topicPlayedInMode(1, 5);
        // Topics 2 to 4 are marked with the flag set to true, unlike topic 1, and have no play
        // mode, so none of them earns an award.
        for (int topic = 2; topic <= 4; topic++) {
            progress.topicLearnedPartially(topic, true);
        }
        UserProgressActivity userProgress = open(startMain(), 0, UserProgressActivity.class);
        ListView list = (ListView) userProgress.findViewById(R.id.list);
        // Row 0 is topic 1, the only topic with a mode-5 (gold) result.
        ImageView award = (ImageView) list.getChildAt(0).findViewById(R.id.image);
        assertEquals(R.drawable.award_gold_64x64, shadowOf(award.getDrawable()).getCreatedFromResId());

        // Scrolled past the first row, the gold row's view shows a topic further down.
        while (list.getFirstVisiblePosition() == 0 && list.canScrollList(1)) {
            list.scrollListBy(list.getHeight() / 2);
        }
        // The same ImageView object now sits in the last visible row, which shows that the view
        // was recycled.
        assertEquals(award, list.getChildAt(list.getChildCount() - 1).findViewById(R.id.image));
        // The adapter must clear the recycled image for a topic without an award rather than leave
        // the gold drawable on it.
        assertNull(award.getDrawable());
    }

    @Test
    public void infoShowsTheUserGuideOfTheInterfaceLanguage() {
        // Position 2 opens InfoActivity.
        InfoActivity info = open(startMain(), 2, InfoActivity.class);

        String guide = screenText(info).get(0);
        // Passing guide as the message makes a failure print the shown text. The English guide is
        // expected because no other interface language was chosen.
        assertTrue(guide, guide.startsWith("User guide") && guide.contains("Search, favorites and settings"));

        // A menu item with android.R.id.home stands for the action bar's up button, which must
        // finish the activity.
        info.onMenuItemSelected(0, new RoboMenuItem(android.R.id.home));
        assertTrue(info.isFinishing());
    }

    /**
     * Opens Settings & Info from the title bar, then the screen at position of its list.
     */
    private static <T extends android.app.Activity> T open(MainActivity main, int position, Class<T> type) {
        // The info button on the main screen's title bar opens PreferenceActivity, the Settings &
        // Info list.
        main.findViewById(R.id.button_info).performClick();
        PreferenceActivity preferences = next(main, PreferenceActivity.class);
        clickItem((ListView) preferences.findViewById(android.R.id.list), position);
        return next(preferences, type);
    }

    private static List<Integer> icons(SettingsActivity settings) {
        // The toggles live in a PreferenceFragment held in R.id.container.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
        List<Integer> icons = new ArrayList<>();
        for (String key : TOGGLES) {
            // getCreatedFromResId gives the resource id the icon drawable was loaded from, so
            // drawables can be compared as R.drawable ids.
            icons.add(shadowOf(((CheckBoxPreference) fragment.findPreference(key)).getIcon()).getCreatedFromResId());
        }
        return icons;
    }

    /**
     * Returns the six counters in a fixed order that matches the expected lists in the tests.
     */
    private static List<String> texts(UserProgressActivity userProgress) {
        List<String> texts = new ArrayList<>();
        for (int id : new int[]{R.id.text_gold, R.id.text_silver, R.id.text_bronze, R.id.text_learner, R.id.text_learn, R.id.text_play}) {
            texts.add(((android.widget.TextView) userProgress.findViewById(id)).getText().toString());
        }
        return texts;
    }
}
