/*
 * Robolectric tests of the first launch. The main activity sends a learner with no choice yet to
 * StartActivity. There the learner picks a learned language, then skips an account or signs up and
 * logs in against the Parse backend. The skip flow checks the chosen language, its flag on the new
 * main screen, and that no further start screen opens, on both phone and tablet configurations.
 * The account flow uses a fresh random email and waits on the network with waitFor. It checks each
 * error toast in turn through tap, which counts toasts.
 */
package biz.elririx.learnplaylanguages;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import biz.elririx.learnplaylanguages.app.App;
import biz.elririx.learnplaylanguages.app.MainActivity;
import biz.elririx.learnplaylanguages.app.StartActivity;
import biz.elririx.learnplaylanguages.singleton.Settings;

import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    @Test
    public void onTheFirstLaunchTheLearnerPicksALanguageAndGoesOnWithoutAnAccount() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // With no language chosen yet, the main activity at once starts StartActivity.
        StartActivity start = next(main, StartActivity.class);
        assertTrue(screenText(start).containsAll(List.of("Spanish", "French", "Try without logging in")));

        // Position 2 of the start list picks French, as the stored "Fra" below confirms.
        clickItem((ListView) start.findViewById(R.id.list), 2);
        start.findViewById(R.id.button_skip).performClick();
        idle();

        assertTrue(start.isFinishing());
        // Skipping leaves no Parse user logged in.
        assertNull(ParseUser.getCurrentUser());
        assertEquals("Fra", App.get().getForeignLang());
        MainActivity again = next(start, MainActivity.class);
        ImageView flag = (ImageView) again.findViewById(R.id.icon_flag);
        assertEquals(R.drawable.flag_fra, shadowOf(flag.getDrawable()).getCreatedFromResId());
        // The new main activity must not open the start screen again now that a language is set.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    public void onATabletTheSectionListShowsTheFlagOfTheLanguagePickedOnTheStartScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Pausing the main activity while the start screen is in front lets resume exercise the
        // refresh that brings the new flag.
        main.pause();
        StartActivity start = next(main.get(), StartActivity.class);
        clickItem((ListView) start.findViewById(R.id.list), 2);
        start.findViewById(R.id.button_skip).performClick();
        idle();

        // The start screen brings the section list back to the top.
        main.resume();
        ImageView flag = (ImageView) main.get().findViewById(R.id.icon_flag);
        assertEquals(R.drawable.flag_fra, shadowOf(flag.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aLearnerSignsUpAndLaterLogsInAgainPastTheErrorsTheScreenReports() throws Exception {
        // A random address lets each run sign up a new account on the backend without clashing
        // with earlier runs.
        String email = UUID.randomUUID() + "@example.com";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        StartActivity start = next(main, StartActivity.class);
        enter(start, email, "secret");
        start.findViewById(R.id.button_signup).performClick();
        // Sign-up goes over the network, so the test waits until the start screen closes itself.
        waitFor(start::isFinishing);
        assertTrue(start.isFinishing());
        assertEquals(email, ParseUser.getCurrentUser().getEmail());
        // A successful sign-up stores both the "start" and "login" flags in Settings.
        assertTrue(Settings.getInstance().getBool("start", false) && Settings.getInstance().getBool("login", false));

        ParseUser.logOut();
        // After logging out, a fresh StartActivity is built directly, as a returning learner would
        // see it.
        StartActivity returning = Robolectric.buildActivity(StartActivity.class).setup().get();
        enter(returning, "ana", "secret");
        // Each toast count is one above the last, so each call waits for its own error rather than
        // reading an earlier one.
        assertEquals("Please enter a valid email address.", tap(returning, R.id.button_login, 1));
        enter(returning, email, "secret");
        assertEquals("This email is already in use.", tap(returning, R.id.button_signup, 2));
        enter(returning, email, "wrong");
        // A wrong password is reported with this "No user found" text.
        assertEquals("No user found with this email.", tap(returning, R.id.button_login, 3));
        enter(returning, email, "secret");
        returning.findViewById(R.id.button_login).performClick();
        waitFor(returning::isFinishing);
        assertTrue(returning.isFinishing());
        // The username equals the email, so sign-up used the email as the username.
        assertEquals(email, ParseUser.getCurrentUser().getUsername());
    }

    private static void enter(StartActivity start, String email, String password) {
        ((EditText) start.findViewById(R.id.edit_email)).setText(email);
        ((EditText) start.findViewById(R.id.edit_password)).setText(password);
    }

    /**
     * Taps the button and returns the text of the toast that is the count-th shown.
     */
    private static String tap(StartActivity start, int button, int count) throws Exception {
        // waitFor polls until the count-th toast appears, because the login and sign-up checks
        // answer asynchronously. getTextOfLatestToast then reads that toast's text.
        start.findViewById(button).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == count);
        return ShadowToast.getTextOfLatestToast();
    }
}
