/*
 * Checks the prompt asking for a store review, shown by LikeAppFragment when a won game's results
 * are tapped. Each test starts at play progress 1 and wins with PlayGameTest's helpers. Yes opens
 * the app's store page and closes both the results and the game. No sets the do-not-want-to-review
 * flag in Settings, so a later win finishes the game without a prompt.
 */
package biz.elririx.learnplaylanguages;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;

import biz.elririx.learnplaylanguages.app.LearnActivity;
import biz.elririx.learnplaylanguages.app.LikeAppFragment;
import biz.elririx.learnplaylanguages.app.PlayActivity;
import biz.elririx.learnplaylanguages.singleton.ProgressManager;
import biz.elririx.learnplaylanguages.singleton.Settings;

import org.junit.Test;

import static biz.elririx.learnplaylanguages.PlayGameTest.awardOf;
import static biz.elririx.learnplaylanguages.PlayGameTest.finishInto;
import static biz.elririx.learnplaylanguages.PlayGameTest.openLearnedTopic;
import static biz.elririx.learnplaylanguages.PlayGameTest.openPlayDialog;
import static biz.elririx.learnplaylanguages.PlayGameTest.playDialog;
import static biz.elririx.learnplaylanguages.PlayGameTest.startFrom;
import static biz.elririx.learnplaylanguages.PlayGameTest.winRound;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReviewPromptTest extends AppTestCase {

    @Test
    public void yesOpensTheStorePageAndClosesTheResults() {
        // From progress 1 this win earns bronze, and the prompt follows it.
        ProgressManager.getInstance().topicPlayedInMode(1, 1);
        LearnActivity learn = openLearnedTopic(1);
        PlayActivity play = startFrom(learn, openPlayDialog(learn), R.id.button_play, PlayActivity.class, 2);
        DialogFragment results = winRound(play);
        assertEquals(R.drawable.award_bronze_128x128, awardOf(results));

        tapResults(play, results).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Intent store = shadowOf(play).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent names the app's own package.
        assertEquals("market://details?id=biz.elririx.learnplaylanguages", store.getDataString());
        // Yes removes the results dialog and finishes the game.
        assertNull(play.getFragmentManager().findFragmentByTag("dialog_complete"));
        assertTrue(play.isFinishing());
    }

    /**
     * Two gold topics and the bronze just won reach the second free threshold; the first would
     * still be due after the next award.
     */
    @Test
    public void afterNoThePromptDoesNotComeAgain() {
        ProgressManager.getInstance().topicPlayedInMode(1, 1);
        ProgressManager.getInstance().topicPlayedInMode(2, 5);
        ProgressManager.getInstance().topicPlayedInMode(3, 5);
        LearnActivity learn = openLearnedTopic(1);
        PlayActivity play = startFrom(learn, openPlayDialog(learn), R.id.button_play, PlayActivity.class, 2);

        tapResults(play, winRound(play)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        assertTrue(Settings.getInstance().isDoNotWantToReview());
        assertNull(play.getFragmentManager().findFragmentByTag("dialog_complete"));
        // Returns the game's result to learn; at progress 2 the timer button of the play dialog is
        // then enabled.
        finishInto(play, learn);

        // playDialog only waits and looks the dialog up again: it is expected back after the
        // result.
        play = startFrom(learn, playDialog(learn), R.id.button_timer, PlayActivity.class, 2);
        winRound(play).getView().performClick();
        idle();
        // After no, the second win shows no prompt, and tapping its results finishes the game.
        assertNull(play.getFragmentManager().findFragmentByTag(LikeAppFragment.TAG));
        assertTrue(play.isFinishing());
    }

    /**
     * Taps the results, then returns the AlertDialog of the LikeAppFragment found by its TAG. It
     * throws NullPointerException when no prompt was shown.
     */
    private static AlertDialog tapResults(PlayActivity play, DialogFragment results) {
        results.getView().performClick();
        idle();
        DialogFragment prompt = (DialogFragment) play.getFragmentManager().findFragmentByTag(LikeAppFragment.TAG);
        return (AlertDialog) prompt.getDialog();
    }
}
