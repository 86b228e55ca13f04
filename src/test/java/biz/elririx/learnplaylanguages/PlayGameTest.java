/*
 * Plays the game of a learned topic and checks play progress, the award and the sound effects. The
 * static helpers form the path that ReviewPromptTest also uses: reach the topic's LearnActivity,
 * open its play dialog, start a game from a dialog button, win the round, then hand the game's
 * result back to the caller. Every SoundPool resource load is also recorded by EffectsShadow for
 * the whole class, and clearEffects empties that list before each test.
 */
package biz.elririx.learnplaylanguages;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.app.LearnActivity;
import biz.elririx.learnplaylanguages.app.MainActivity;
import biz.elririx.learnplaylanguages.app.PlayActivity;
import biz.elririx.learnplaylanguages.singleton.ProgressManager;
import biz.elririx.learnplaylanguages.ui.Card;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = PlayGameTest.EffectsShadow.class)
public class PlayGameTest extends AppTestCase {

    /**
     * Also records the sound effects (R.raw) handed to SoundPool.
     */
    @Implements(SoundPool.class)
    public static class EffectsShadow extends SoundPoolShadow {
        static final List<Integer> effects = new ArrayList<>();

        @Implementation
        protected int load(Context context, int resId, int priority) {
            // Records the resource id, then delegates, so the base shadow still adds its entry to
            // loads.
            effects.add(resId);
            return super.load(context, resId, priority);
        }
    }

    @Test
    public void winningTheGameShowsTheResultsAndOpensThePlayDialogAgain() {
        LearnActivity learn = openLearnedTopic(1);
        DialogFragment dialog = openPlayDialog(learn);
        // With no game played yet, the timer mode is disabled.
        assertFalse(dialog.getDialog().findViewById(R.id.button_timer).isEnabled());

        // Request code 2 is the one LearnActivity uses to start the game; startFrom asserts it.
        PlayActivity play = startFrom(learn, dialog, R.id.button_play, PlayActivity.class, 2);
        DialogFragment results = winRound(play);

        // A first win takes play progress from 0 to 1 and earns no award, so awardOf gives 0.
        assertEquals(1, ProgressManager.getInstance().topicPlayProgress(1));
        assertEquals(0, awardOf(results));
        // Of the six loads, only the completion chime goes through the load(Context, int, int)
        // overload that EffectsShadow records.
        assertEquals(List.of(R.raw.soundeffect_completemodule_chime_ss02755), EffectsShadow.effects);
        assertEquals(6, SoundPoolShadow.loads.size());

        // Tapping the results finishes the game, and finishInto then returns its result to learn.
        results.getView().performClick();
        idle();
        finishInto(play, learn);
        // At progress 1 the timer is still closed; the next test shows it opens at 2.
        assertFalse(playDialog(learn).getDialog().findViewById(R.id.button_timer).isEnabled());
    }

    @Test
    public void theTimerOpensAtPlayProgressTwoAndKeepsTheBestTime() {
        // At play progress 2 the timer button is enabled but the quiz button is not.
        ProgressManager.getInstance().topicPlayedInMode(1, 2);
        LearnActivity learn = openLearnedTopic(1);
        DialogFragment dialog = openPlayDialog(learn);
        assertFalse(dialog.getDialog().findViewById(R.id.button_quiz).isEnabled());

        PlayActivity play = startFrom(learn, dialog, R.id.button_timer, PlayActivity.class, 2);
        DialogFragment results = winRound(play);

        // Winning the timed game moves progress from 2 to 3.
        assertEquals(3, ProgressManager.getInstance().topicPlayProgress(1));
        double best = ProgressManager.getInstance().getTopicBestShuffleTime(1);
        assertTrue(best >= 1);
        TextView time = (TextView) results.getDialog().findViewById(R.id.text_time);
        // The time is shown as two pairs of digits separated by a colon.
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
        // Progress 3 earns silver, and the second chime is loaded after the completion chime, in
        // that order.
        assertEquals(R.drawable.award_silver_128x128, awardOf(results));
        assertEquals(List.of(R.raw.soundeffect_completemodule_chime_ss02755,
                R.raw.soundeffect_highestaward_chime_06434), EffectsShadow.effects);
    }

    @Before
    public void clearEffects() {
        EffectsShadow.effects.clear();
    }

    /**
     * Passes false to topicLearnedPartially for the topic, then opens section row 0 and the row
     * numbered like the topic. So the topic number must also be its list position. The 3000 ms
     * wait comes before the learn screen's menu is used.
     */
    static LearnActivity openLearnedTopic(int topic) {
        ProgressManager.getInstance().topicLearnedPartially(topic, false);
        MainActivity main = startMain();
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.list);
        clickItem(list, 0);
        clickItem(list, topic);
        LearnActivity learn = next(main, LearnActivity.class);
        advance(3000);
        return learn;
    }

    static DialogFragment openPlayDialog(LearnActivity learn) {
        // Clicks the action view of the play menu item, not the menu item itself.
        shadowOf(learn).getOptionsMenu().findItem(R.id.action_play).getActionView().performClick();
        return playDialog(learn);
    }

    static DialogFragment playDialog(LearnActivity learn) {
        // Waits 600 ms before looking the dialog up by tag. It is also used on its own to get the
        // dialog back after a game returns.
        advance(600);
        return (DialogFragment) learn.getFragmentManager().findFragmentByTag("play_dialog");
    }

    /**
     * Asserts the button is enabled, clicks it, then reads the activity that from started for
     * result and checks its class and request code. It builds that activity from the same intent
     * and runs it through setup(), so the new screen gets exactly the extras from sent.
     */
    static <T extends Activity> T startFrom(Activity from, DialogFragment dialog, int button, Class<T> type, int request) {
        assertTrue(dialog.getDialog().findViewById(button).isEnabled());
        dialog.getDialog().findViewById(button).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(request, started.requestCode);
        T activity = Robolectric.buildActivity(type, started.intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Taps the card of the phrase being asked (text1, the phrase whose audio plays) until the
     * round is won, and returns the results dialog.
     */
    static DialogFragment winRound(PlayActivity play) {
        ViewGroup scene = (ViewGroup) play.findViewById(R.id.view_scene);
        TextView asked = (TextView) play.findViewById(R.id.text1);
        // Six passes with a 1600 ms wait before each; on each pass, any card whose second item's
        // text equals text1 is tapped.
        for (int i = 0; i < 6; i++) {
            advance(1600);
            for (int c = 0; c < scene.getChildCount(); c++) {
                Card card = (Card) scene.getChildAt(c).getTag();
                if (card.getItem2().getText().equals(asked.getText().toString())) {
                    card.view.findViewById(R.id.front).performClick();
                }
            }
        }
        // 2000 ms more before the results are looked up; the result is null if the round was not
        // won.
        advance(2000);
        return (DialogFragment) play.getFragmentManager().findFragmentByTag("dialog_complete");
    }

    static int awardOf(DialogFragment results) {
        ImageView award = (ImageView) results.getDialog().findViewById(R.id.view_award);
        // 0 stands for no award drawable; otherwise the value is the resource id the drawable was
        // created from.
        return award.getDrawable() == null ? 0 : shadowOf(award.getDrawable()).getCreatedFromResId();
    }

    /**
     * Requires finished to be finishing, then delivers its result code and data to caller through
     * receiveResult. The intent naming finished's class matches the earlier start for result.
     */
    static void finishInto(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        ShadowActivity shadow = shadowOf(finished);
        shadowOf(caller).receiveResult(new Intent(caller, finished.getClass()), shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }
}
