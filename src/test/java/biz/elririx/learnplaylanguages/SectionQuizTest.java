/*
 * Plays the quizzes of section 99 with Spanish learned and US English as the interface. The setup
 * brings both topics to gold and signs up a new Parse user, so a row tap unlocks and starts a
 * quiz. The section quiz is answered from meanings read from ItemsDb, and its 75 s countdown is
 * ended by setting elapsedTime. For balloons, openBalloons turns each MediaPlayer source into its
 * audio's start offset, so balloon() finds the phrase playing, while the paused Choreographer lets
 * time pass only in play()'s 100 ms steps.
 */
package biz.elririx.learnplaylanguages;

import android.app.AlertDialog;
import android.app.Fragment;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Pair;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.app.MainActivity;
import biz.elririx.learnplaylanguages.app.SectionBalloonQuizActivity;
import biz.elririx.learnplaylanguages.app.SectionQuizActivity;
import biz.elririx.learnplaylanguages.app.SectionQuizActivity.MCQ2Fragment;
import biz.elririx.learnplaylanguages.app.SectionQuizActivity.MCQ4Fragment;
import biz.elririx.learnplaylanguages.app.SectionQuizActivity.ResultFragment;
import biz.elririx.learnplaylanguages.app.SectionQuizActivity.TCQFragment;
import biz.elririx.learnplaylanguages.app.SectionQuizActivity.TCQFragmentFull;
import biz.elririx.learnplaylanguages.app.SectionQuizActivity.WRQFragment;
import biz.elririx.learnplaylanguages.app.SectionQuizActivity.WordMatchingFragment;
import biz.elririx.learnplaylanguages.app.StartActivity;
import biz.elririx.learnplaylanguages.db.ItemsDb;
import biz.elririx.learnplaylanguages.db.QuizProgressManager;
import biz.elririx.learnplaylanguages.db.SectionAndTopicDb;
import biz.elririx.learnplaylanguages.db.model.Item;
import biz.elririx.learnplaylanguages.db.model.QuizProgress;
import biz.elririx.learnplaylanguages.db.model.Section;
import biz.elririx.learnplaylanguages.db.model.Topic;
import biz.elririx.learnplaylanguages.singleton.ProgressManager;
import biz.elririx.learnplaylanguages.singleton.Settings;
import biz.elririx.learnplaylanguages.utils.AudioUtils;

import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The section quiz and the balloon quiz of the section Basics (learning Spanish), opened from the
 * last two rows of the section.
 */
public class SectionQuizTest extends AppTestCase {

    /**
     * List positions within the expanded section, after the header at 0.
     */
    private static final int BALLOON_ROW = 3;
    private static final int QUIZ_ROW = 4;
    /**
     * The five balloon views, in the order balloon() searches them.
     */
    private static final int[] BALLOONS = {R.id.balloon0ImageView, R.id.balloon1ImageView,
            R.id.balloon2ImageView, R.id.balloon3ImageView, R.id.balloon4ImageView};

    /**
     * Shadows of the MediaPlayers created once openBalloons sets the listener; the tests read the
     * asked phrase from the first one.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Maps each phrase text to the data source made from its audio's start offset; balloon tags
     * are used directly as keys.
     */
    private final Map<Object, DataSource> audio = new HashMap<>();

    @Test
    public void aSignedInLearnerWithEveryTopicAtGoldAnswersEachQuestionTypeAndSeesTheResults() throws Exception {
        MainActivity main = unlockAndOpen(QUIZ_ROW);
        SectionQuizActivity quiz = next(main, SectionQuizActivity.class);
        // Spanish text to English meaning, and Spanish text to item id; a repeated text would keep
        // its last pair.
        Map<String, String> meaning = new HashMap<>();
        Map<String, Integer> ids = new HashMap<>();
        for (Topic topic : SectionAndTopicDb.getInstance().getSection("EngUS", 99).getTopics()) {
            for (Pair<Item, Item> pair : ItemsDb.getInstance().getItemPairs(topic, "Spa", "EngUS")) {
                meaning.put(pair.first.getText(), pair.second.getText());
                ids.put(pair.first.getText(), pair.first.getId());
            }
        }

        // The quiz picks the type at random: each type is made here by the quiz's own class, with
        // the arguments the quiz gave the question on screen (phrases 1 to 6 in turn).
        for (Class<?> type : List.of(MCQ2Fragment.class, MCQ4Fragment.class, TCQFragment.class,
                TCQFragmentFull.class, WRQFragment.class, WordMatchingFragment.class)) {
            // newInstance needs a public no-argument constructor in each type.
            Fragment fragment = (Fragment) type.newInstance();
            // Copies the arguments of the question on screen, so each type asks about the phrase
            // the quiz scheduled.
            fragment.setArguments(question(quiz).getArguments());
            quiz.getFragmentManager().beginTransaction().replace(R.id.quiz_container, fragment).commit();
            idle();
            answer(question(quiz), meaning);
            if (fragment instanceof TCQFragmentFull) {
                // The phrase asked is the one scheduled, and its progress rises.
                int asked = ids.get(text(fragment.getView(), R.id.text1));
                // The text shown maps back to the scheduled item_id.
                assertEquals(fragment.getArguments().getInt("item_id"), asked);
                // One right answer sets that phrase's progress to 25.
                assertEquals(25, new QuizProgressManager(main).getOrCreate("Spa",
                        SectionAndTopicDb.getInstance().getSection("EngUS", 99)).getProgress(asked).value);
            }
            // The wait of 500 ms lets the quiz put its next question in place before the next type
            // replaces it.
            advance(500);
        }
        QuizProgress saved = new QuizProgressManager(main).getOrCreate("Spa",
                SectionAndTopicDb.getInstance().getSection("EngUS", 99));
        // Items 1 to 6 were each answered once and hold 25; item 7 was never asked and holds 0.
        for (int item = 1; item <= 7; item++) {
            assertEquals(item <= 6 ? 25 : 0, saved.getProgress(item).value);
        }

        // The 75 s countdown runs on a java.util.Timer: let it reach its end.
        ReflectionHelpers.setField(quiz.getFragmentManager().findFragmentById(R.id.container), "elapsedTime", 75);
        // The Timer runs on its own thread, so the results are polled for.
        waitFor(() -> question(quiz) instanceof ResultFragment);

        ListView results = ((ResultFragment) question(quiz)).getListView();
        // One row per phrase of the section: 12.
        assertEquals(12, results.getAdapter().getCount());
        assertEquals("Basics", text(quiz.getWindow().getDecorView(), R.id.title));
        // Row 0 shows 25 and row 6, the seventh phrase, shows 0, as saved.
        assertEquals(25, progress(results, 0));
        assertEquals(0, progress(results, 6));
        Button tryAgain = (Button) quiz.findViewById(R.id.button_next);
        assertEquals("Try again", tryAgain.getText().toString());
        tryAgain.performClick();
        idle();
        // Try again brings back a question.
        assertTrue(question(quiz) instanceof SectionQuizActivity.BaseFragment);
    }

    @Test
    public void anAnswerInTheCountdownsLastHalfSecondLeavesTheResultsOnScreen() throws Exception {
        MainActivity main = unlockAndOpen(QUIZ_ROW);
        SectionQuizActivity quiz = next(main, SectionQuizActivity.class);
        // A right answer schedules the next question 500 ms later.
        answer(question(quiz), meanings());
        // The countdown ends while the next question is still pending.
        ReflectionHelpers.setField(quiz.getFragmentManager().findFragmentById(R.id.container), "elapsedTime", 75);
        waitFor(() -> question(quiz) instanceof ResultFragment);
        Fragment results = question(quiz);

        // The next question was due 500 ms after the answer.
        advance(500);
        // The pending question does not replace the results.
        assertSame(results, question(quiz));
    }

    /**
     * "Ten" moves to the first topic, which then has seven phrases, and the second has five: the
     * full question about "Ten" and about "One" has a right button.
     */
    @Test
    public void theFullQuestionHasTheRightButtonInTopicsOfSevenAndOfFivePhrases() throws Exception {
        MainActivity main = unlockAndOpen(QUIZ_ROW);
        SectionQuizActivity quiz = next(main, SectionQuizActivity.class);
        Map<String, String> meaning = meanings();
        // Moves item 12 into topic 1 at flow index 7.
        ItemsDb.getInstance().getWritableDatabase().execSQL(
                "UPDATE le2_items SET `Topic-ID` = ?, Item_Flow_Index = ? WHERE `Item-ID` = ?", new Object[]{1, 7, 12});
        Section section = SectionAndTopicDb.getInstance().getSection("EngUS", 99);
        // Each pair is {topic, item id}: item 12 in topic 1 of seven phrases, and item 7 in topic
        // 2 of five.
        for (int[] asked : new int[][]{{1, 12}, {2, 7}}) {
            Bundle args = new Bundle();
            args.putSerializable("topic", section.getTopic(asked[0]));
            args.putInt("item_id", asked[1]);
            Fragment fragment = new TCQFragmentFull();
            fragment.setArguments(args);
            quiz.getFragmentManager().beginTransaction().replace(R.id.quiz_container, fragment).commit();
            idle();
            answer(fragment, meaning);
            // 25 shows the right button was found and clicked; unasked items hold 0.
            assertEquals(25, new QuizProgressManager(main).getOrCreate("Spa", section).getProgress(asked[1]).value);
        }
    }

    @Test
    public void theQuizzesStayLockedUntilEveryTopicIsGoldThenASignedOutLearnerIsSentToSignIn() {
        // Only topic 1 at gold: the quiz row shows the locked dialog and starts nothing.
        ProgressManager.getInstance().topicPlayedInMode(1, 5);
        MainActivity main = startMain();
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.list);
        clickItem(list, 0);
        clickItem(list, QUIZ_ROW);
        assertEquals("Section quiz locked", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Both topics are now gold but nobody is signed in. The sign-in dialog is the second one
        // shown, and the locked dialog is still the latest AlertDialog.
        ProgressManager.getInstance().topicPlayedInMode(2, 5);
        clickItem(list, BALLOON_ROW);
        AlertDialog signIn = (AlertDialog) ShadowDialog.getShownDialogs().get(1);
        assertEquals("You need to sign in first.", shadowOf(signIn).getTitle());
        assertEquals("Section quiz locked", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The positive button sets "login" to false, finishes main and starts StartActivity.
        signIn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(Settings.getInstance().getBool("login", true));
        assertTrue(main.isFinishing());
        assertEquals(StartActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBalloonRoundIsWonAWrongTapGreysTheBalloonsAndTheBestScoreStaysOnTheList() throws Exception {
        MainActivity main = unlockAndOpen(BALLOON_ROW);
        SectionBalloonQuizActivity quiz = openBalloons(main);
        // The first player's data source is the phrase being asked, and it changes with each new
        // phrase.
        ShadowMediaPlayer player = players.get(0);

        // Round 1: the balloon of the phrase that plays, five times over; then round 2 begins.
        List<Object> popped = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // The source is read again on every pass, as each pop moves on to the next phrase.
            ImageView balloon = balloon(quiz, audio, player.getDataSource(), true);
            popped.add(balloon.getTag());
            balloon.performClick();
        }
        // No popped tag remains on any balloon: round 2 has new ones.
        for (int id : BALLOONS) {
            assertFalse(popped.contains(quiz.findViewById(id).getTag()));
        }
        // One wrong tap greys all five balloons and disables them.
        balloon(quiz, audio, player.getDataSource(), false).performClick();
        for (int id : BALLOONS) {
            ImageView balloon = (ImageView) quiz.findViewById(id);
            assertEquals(R.drawable.balloon_gray, shadowOf(balloon.getDrawable()).getCreatedFromResId());
            assertFalse(balloon.isEnabled());
        }
        // The effects SoundPool is reached by reflection; TimeUp is reported as loaded, then
        // checked as played.
        SoundPool effects = ReflectionHelpers.getField(AudioUtils.getInstance(), "soundPool");
        shadowOf(effects).notifyResourceLoaded(AudioUtils.SoundEffect.TimeUp.resId, true);
        assertTrue(shadowOf(effects).wasResourcePlayed(AudioUtils.SoundEffect.TimeUp.resId));
        // 2000 ms later the balloons are enabled again.
        play(2000);
        assertTrue(quiz.findViewById(R.id.balloon0ImageView).isEnabled());

        // The balloons reach the top: 5 of 12; then a worse try.
        play(20000);
        // Five of twelve were popped before the balloons reached the top.
        assertEquals("5/12", text(quiz.getWindow().getDecorView(), R.id.failResultTextView));
        quiz.findViewById(R.id.tryAgainButton).performClick();
        // The second try pops nothing in 21000 ms: 0/12.
        play(21000);
        assertEquals("0/12", text(quiz.getWindow().getDecorView(), R.id.failResultTextView));
        // Back finishes the quiz; the list in main still shows the best score, 5 / 12, not the
        // later 0.
        quiz.findViewById(R.id.failTopBackButton).performClick();
        assertTrue(quiz.isFinishing());
        play(100);
        assertTrue(screenText(main).toString(), screenText(main).contains("5 / 12"));
    }

    @Test
    public void aSectionOfFourPhrasesRaisesFourBalloonsAndPoppingThemWins() throws Exception {
        MainActivity main = unlockAndOpen(BALLOON_ROW);
        // Each topic of Basics keeps its first two phrases; the others move to another section.
        ItemsDb.getInstance().getWritableDatabase().execSQL(
                "UPDATE le2_items SET `Topic-ID` = ? WHERE `Section-ID` = ? AND Item_Flow_Index > ?", new Object[]{3, 99, 2});
        SectionBalloonQuizActivity quiz = openBalloons(main);

        // With four phrases the fifth balloon stays hidden.
        assertFalse(quiz.findViewById(R.id.balloon4ImageView).isShown());
        for (int i = 0; i < 4; i++) {
            balloon(quiz, audio, players.get(0).getDataSource(), true).performClick();
        }
        // Popping all four wins with 4/4.
        assertEquals("4/4", text(quiz.getWindow().getDecorView(), R.id.winResultTextView));
    }

    /**
     * Opens the balloon quiz that main started; the phrase that plays is told by where its audio
     * lies in the APK.
     */
    private SectionBalloonQuizActivity openBalloons(MainActivity main) {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Every source reports a duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Each file descriptor source becomes its offset as a string, so two sources at the same
        // offset compare equal.
        DataSource.setFileDescriptorTransform((fd, offset) -> "" + offset);
        // The balloons rise only as play() lets time pass.
        ShadowChoreographer.setPaused(true);
        SectionBalloonQuizActivity quiz = next(main, SectionBalloonQuizActivity.class);
        // 100 ms lets the first phrase begin.
        play(100);
        for (Topic topic : SectionAndTopicDb.getInstance().getSection("EngUS", 99).getTopics()) {
            for (Item item : ItemsDb.getInstance().getItems(topic, "Spa")) {
                // The same string key from the audio file's start offset, so audio.get(tag) equals
                // a player's source while the tag's phrase plays.
                long offset = AudioUtils.getInstance().getAudioFileInfo(item.getAudio()).fileStartOffset;
                audio.put(item.getText(), DataSource.toDataSource("" + offset));
            }
        }
        return quiz;
    }

    /**
     * Every topic of Basics at gold, signed in: the row's tap unlocks the quizzes and opens one.
     */
    private static MainActivity unlockAndOpen(int row) throws Exception {
        ProgressManager.getInstance().topicPlayedInMode(1, 5);
        ProgressManager.getInstance().topicPlayedInMode(2, 5);
        // A random username keeps each sign-up distinct.
        ParseUser user = new ParseUser();
        user.setUsername(UUID.randomUUID() + "@example.com");
        user.setPassword("secret");
        user.signUp();
        MainActivity main = startMain();
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.list);
        clickItem(list, 0);
        clickItem(list, row);
        // The unlock message must be the latest alert, or the quiz was not unlocked by this tap.
        assertEquals("The section quiz is now unlocked!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        return main;
    }

    /**
     * Same map as the first test builds, without the ids.
     */
    private static Map<String, String> meanings() {
        Map<String, String> meaning = new HashMap<>();
        for (Topic topic : SectionAndTopicDb.getInstance().getSection("EngUS", 99).getTopics()) {
            for (Pair<Item, Item> pair : ItemsDb.getInstance().getItemPairs(topic, "Spa", "EngUS")) {
                meaning.put(pair.first.getText(), pair.second.getText());
            }
        }
        return meaning;
    }

    /**
     * The fragment in quiz_container is either the current question or the results.
     */
    private static Fragment question(SectionQuizActivity quiz) {
        return quiz.getFragmentManager().findFragmentById(R.id.quiz_container);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int progress(ListView results, int row) {
        // Builds the row from the adapter rather than a laid-out child, so rows off screen can be
        // read.
        View view = results.getAdapter().getView(row, null, results);
        return ((ProgressBar) view.findViewById(R.id.progressbar)).getProgress();
    }

    /**
     * Answers as a learner who knows what every phrase means.
     */
    private static void answer(Fragment question, Map<String, String> meaning) {
        View view = question.getView();
        // Two- and four-choice questions: tap the choice whose text1 means the prompt text.
        if (question instanceof MCQ2Fragment || question instanceof MCQ4Fragment) {
            ListView choices = (ListView) view.findViewById(R.id.list);
            for (int i = 0; i < choices.getChildCount(); i++) {
                if (text(view, R.id.text).equals(meaning.get(text(choices.getChildAt(i), R.id.text1)))) {
                    clickItem(choices, i);
                }
            }
        } else if (question instanceof WRQFragment) {
            // True or false: tap the tick when the meaning shown is right, else the cross.
            boolean match = meaning.get(text(view, R.id.text1)).equals(text(view, R.id.text));
            view.findViewById(match ? R.id.button_checkmark : R.id.button_crossmark).performClick();
        } else if (question instanceof WordMatchingFragment) {
            // Children holding view_choice are cards and the rest are slots. Each card gets a drag
            // start on the board, then a drop on the slot whose text is its meaning.
            ViewGroup board = (ViewGroup) view.findViewById(R.id.view_quiz);
            List<View> cards = new ArrayList<>();
            List<View> slots = new ArrayList<>();
            for (int i = 0; i < board.getChildCount(); i++) {
                View card = board.getChildAt(i).findViewById(R.id.view_choice);
                if (card != null) {
                    cards.add(card);
                } else {
                    slots.add(board.getChildAt(i));
                }
            }
            for (View card : cards) {
                for (View slot : slots) {
                    if (meaning.get(text(card, R.id.text_phrase)).equals(text(slot, R.id.text))) {
                        board.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, card));
                        slot.dispatchDragEvent(drag(DragEvent.ACTION_DROP, card));
                    }
                }
            }
        } else {
            // The remaining types tap whichever of button1 to button6 shows the meaning; buttons a
            // layout lacks are skipped.
            String answer = meaning.get(text(view, R.id.text1));
            for (int id : new int[]{R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6}) {
                View button = view.findViewById(id);
                if (button != null && answer.equals(((TextView) button).getText().toString())) {
                    button.performClick();
                }
            }
        }
    }

    private static DragEvent drag(int action, View card) {
        // The card goes in as local state, so the drop target knows which card arrives.
        return DragEventBuilder.newBuilder().setAction(action).setLocalState(card).build();
    }

    /**
     * A balloon in sight and still in the air whose phrase is (or is not) the one playing.
     */
    private static ImageView balloon(SectionBalloonQuizActivity quiz, Map<Object, DataSource> audio,
                                     DataSource playing, boolean heard) {
        // The first match in BALLOONS order that is shown, still enabled and whose source does or
        // does not equal playing, as heard asks. It throws AssertionError when none is found.
        for (int id : BALLOONS) {
            ImageView balloon = (ImageView) quiz.findViewById(id);
            if (balloon.isShown() && balloon.isEnabled() && audio.get(balloon.getTag()).equals(playing) == heard) {
                return balloon;
            }
        }
        throw new AssertionError("no such balloon");
    }

    /**
     * Lets time pass frame by frame, as the balloons rise with the display's frames.
     */
    private static void play(long millis) {
        // Steps of 100 ms rounded up: millis 250 runs t = 0, 100, 200, so 300 ms pass.
        for (long t = 0; t < millis; t += 100) {
            advance(100);
        }
    }
}
