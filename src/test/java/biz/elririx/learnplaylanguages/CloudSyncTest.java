/*
 * Tests cloud sync through the "automatic_sync" field of a Parse user. The test signs up a user
 * and seeds that field as another device would, makes progress locally while signed out, then logs
 * in and taps Sync in PreferenceActivity. It checks that the remote and local progress end up
 * merged both on the device and on the server. Pausing and resuming MainActivity then uploads
 * newer local progress. When signed out, the same button clears the login setting and leads to
 * StartActivity. The helpers read the server copy through a fresh query and read a private sync
 * flag by reflection.
 */
package biz.elririx.learnplaylanguages;

import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import biz.elririx.learnplaylanguages.app.MainActivity;
import biz.elririx.learnplaylanguages.app.PreferenceActivity;
import biz.elririx.learnplaylanguages.app.StartActivity;
import biz.elririx.learnplaylanguages.singleton.ProgressManager;
import biz.elririx.learnplaylanguages.singleton.Settings;

import androidx.test.platform.app.InstrumentationRegistry;

import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CloudSyncTest extends AppTestCase {

    /**
     * What another device with the same account uploaded: Numbers (topic 2) at gold, a favourite
     * and a balloon score in Basics (section 99).
     */
    private static final String OTHER_DEVICE = "{\"Spa\":{\"TopicInfo\":{\"2\":{\"LearnProgress\":2,\"PlayProgress\":5}},"
            + "\"PhraseInfo\":{\"7\":{\"learned\":true}}},\"Favorites\":{\"7_Uno\":{\"note\":\"\",\"dateAdded\":1.0}},"
            + "\"BalloonQuizProgress\":{\"kBalloonQuiz99Spa\":4}}";

    @Test
    public void progressMadeElsewhereComesBackMergedAndLocalProgressGoesUp() throws Exception {
        // A random address stops this sign-up from clashing with an account left over from an
        // earlier run.
        String email = UUID.randomUUID() + "@example.com";
        ParseUser user = new ParseUser();
        user.setUsername(email);
        user.setPassword("secret");
        user.signUp();
        user.put("automatic_sync", OTHER_DEVICE);
        user.save();
        // The user is logged out so that the local progress and the opening of the main screen
        // happen without an account.
        ParseUser.logOut();
        ProgressManager progress = ProgressManager.getInstance();
        // The local-only progress: topic 1 gets play progress 2. The merge must keep it, and the
        // upload must contain it.
        progress.topicPlayedInMode(1, 2);
        MainActivity main = startMain();
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.list);
        // Expanding the first section puts its score row and topic award images on screen for the
        // checks after the merge.
        clickItem(list, 0);

        ParseUser.logIn(email, "secret");
        main.findViewById(R.id.button_info).performClick();
        PreferenceActivity preferences = next(main, PreferenceActivity.class);
        Button sync = (Button) preferences.findViewById(R.id.syncWithCloudButton);
        assertEquals("Sync with cloud", sync.getText().toString());
        sync.performClick();
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Waits until the remote value for topic 2 has arrived and the private sync flag is clear,
        // so the checks below don't run while the background sync is still going.
        waitFor(() -> progress.topicPlayProgress(2) == 5 && !isSyncing());

        assertEquals(2, progress.topicPlayProgress(1));
        assertTrue(progress.isPhraseLearned(7));
        assertTrue(Settings.getInstance().getStr("kFavoriteDictionary").contains("7_Uno"));
        // The balloon quiz score of 4 from the remote section 99 shows out of 12.
        assertTrue(screenText(main).contains("4 / 12"));
        ImageView numbers = (ImageView) list.getChildAt(2).findViewById(R.id.image);
        // The remote LearnProgress of 2 for topic 2 is drawn with the gold award resource.
        assertEquals(R.drawable.award_gold_64x64, shadowOf(numbers.getDrawable()).getCreatedFromResId());
        // The server copy is expected to hold the local topic 1 value as well as the remote data.
        assertTrue(remoteStats(user).contains("\"1\":{\"PlayProgress\":2}"));

        // Back on the section list, which syncs on resuming.
        progress.topicPlayedInMode(1, 3);
        preferences.finish();
        // A pause followed by a resume runs MainActivity's onResume again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // Polls the server until the upload of topic 1 at 3 appears.
        waitFor(() -> remoteStats(user).contains("\"1\":{\"PlayProgress\":3}"));
        assertTrue(remoteStats(user).contains("\"1\":{\"PlayProgress\":3}"));
    }

    @Test
    public void signedOutTheSyncButtonLeadsToTheStartScreen() {
        MainActivity main = startMain();
        main.findViewById(R.id.button_info).performClick();
        PreferenceActivity preferences = next(main, PreferenceActivity.class);
        Button sync = (Button) preferences.findViewById(R.id.syncWithCloudButton);
        assertEquals("Log in to sync with the cloud", sync.getText().toString());
        sync.performClick();
        idle();

        assertTrue(preferences.isFinishing());
        // The default of true means this only passes if false was actually stored.
        assertFalse(Settings.getInstance().getBool("login", true));
        next(preferences, StartActivity.class);
    }

    private static String remoteStats(ParseUser user) throws Exception {
        // Queries the server by object id rather than reading the local user object, so the result
        // is what was uploaded. String.valueOf turns a missing field into the text "null".
        return String.valueOf(ParseUser.getQuery().get(user.getObjectId()).get("automatic_sync"));
    }

    private static boolean isSyncing() throws Exception {
        // isSyncing is private to ProgressManager, so it is read by reflection. Renaming it would
        // make this throw.
        java.lang.reflect.Field field = ProgressManager.class.getDeclaredField("isSyncing");
        field.setAccessible(true);
        return field.getBoolean(ProgressManager.getInstance());
    }
}
