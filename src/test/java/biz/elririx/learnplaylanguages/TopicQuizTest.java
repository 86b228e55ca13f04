/*
 * Robolectric tests of the twelve-question quiz for topic 1. startQuiz opens the topic, starts the
 * quiz from the play dialog, and fills translations from the topic's item pairs. It also sets
 * learnActivity, so it must run before answer or finishInto. answer reads the foreign word on
 * screen and uses translations to choose the right or wrong option for each of the three question
 * kinds. progressIcons reads the row of per-question indicators. Twelve right answers raise the
 * topic's play progress to 5; one wrong answer ends at 4 and offers a retry.
 */
package biz.elririx.learnplaylanguages;

import android.app.DialogFragment;
import android.app.Fragment;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.app.App;
import biz.elririx.learnplaylanguages.app.LearnActivity;
import biz.elririx.learnplaylanguages.app.QuizActivity;
import biz.elririx.learnplaylanguages.db.ItemsDb;
import biz.elririx.learnplaylanguages.db.model.Item;
import biz.elririx.learnplaylanguages.db.model.Topic;
import biz.elririx.learnplaylanguages.singleton.ProgressManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static biz.elririx.learnplaylanguages.PlayGameTest.finishInto;
import static biz.elririx.learnplaylanguages.PlayGameTest.openLearnedTopic;
import static biz.elririx.learnplaylanguages.PlayGameTest.openPlayDialog;
import static biz.elririx.learnplaylanguages.PlayGameTest.startFrom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TopicQuizTest extends AppTestCase {

    /**
     * Maps each foreign item text to its base-language text. If two pairs share a foreign text,
     * the later pair's entry replaces the earlier one.
     */
    private final Map<String, String> translations = new HashMap<>();

    @Test
    public void twelveRightAnswersWinTheGold() {
        QuizActivity quiz = startQuiz();
        // Each answer fills one of the twelve progress indicators.
        for (int i = 0; i < 12; i++) {
            answer(quiz, true);
        }

        assertEquals(Collections.nCopies(12, R.drawable.quiz_progress_correct), progressIcons(quiz));
        // The result screen appears only after a delay, so the clock is moved forward 2000 ms.
        advance(2000);
        assertTrue(screenText(quiz).contains("12 / 12"));
        // Progress goes from the 3 set in startQuiz to 5, the gold level.
        assertEquals(5, ProgressManager.getInstance().topicPlayProgress(1));

        // Tapping the result panel leaves the quiz. finishInto returns to the learn screen, where
        // the play dialog must be shown again.
        quiz.findViewById(R.id.view_panel).performClick();
        idle();
        finishInto(quiz, learnActivity);
        assertNotNull(learnActivity.getFragmentManager().findFragmentByTag("play_dialog"));
    }

    @Test
    public void aWrongAnswerEndsInTryAgain() {
        QuizActivity quiz = startQuiz();
        answer(quiz, false);
        for (int i = 0; i < 12; i++) {
            answer(quiz, true);
        }
        advance(2000);

        // A single miss gives 11 of 12 and progress 4, one step below gold's 5.
        assertTrue(screenText(quiz).contains("11 / 12"));
        assertEquals(4, ProgressManager.getInstance().topicPlayProgress(1));
        quiz.findViewById(R.id.button_try_again).performClick();
        idle();
        // Try again clears every indicator back to a placeholder and restarts at the quiz's first
        // fragment.
        assertEquals(Collections.nCopies(12, R.drawable.quiz_progress_placeholder), progressIcons(quiz));
        assertTrue(quizFragment(quiz) instanceof QuizActivity.BaseFragment);
    }

    /**
     * Set by startQuiz; the gold test returns into this activity.
     */
    private LearnActivity learnActivity;

    private QuizActivity startQuiz() {
        // Topic 1 is given mode 3 before the quiz is opened, the value the progress checks compare
        // against.
        ProgressManager.getInstance().topicPlayedInMode(1, 3);
        learnActivity = openLearnedTopic(1);
        DialogFragment dialog = openPlayDialog(learnActivity);
        QuizActivity quiz = startFrom(learnActivity, dialog, R.id.button_quiz, QuizActivity.class, 3);
        // The quiz gets its topic as the serializable "topic" extra, so the pairs are read for
        // exactly the topic being quizzed.
        Topic topic = (Topic) quiz.getIntent().getSerializableExtra("topic");
        // In each pair, first is the foreign item and second is the base-language item, which fits
        // the key and value of translations.
        for (Pair<Item, Item> pair : ItemsDb.getInstance().getItemPairs(topic, App.get().getForeignLang(), App.get().getBaseLang())) {
            translations.put(pair.first.getText(), pair.second.getText());
        }
        return quiz;
    }

    private static Fragment quizFragment(QuizActivity quiz) {
        return quiz.getFragmentManager().findFragmentById(R.id.quiz_container);
    }

    /**
     * Answers the question on screen, as one who knows every translation.
     */
    private void answer(QuizActivity quiz, boolean right) {
        Fragment question = quizFragment(quiz);
        View view = question.getView();
        if (question instanceof QuizActivity.PictureQuizFragment) {
            // first is true when text3 is the translation of the word in text1. Comparing first
            // with right clicks image1 when it matches the wanted outcome and image2 otherwise.
            boolean first = translations.get(text(view, R.id.text1)).equals(text(view, R.id.text3));
            view.findViewById(first == right ? R.id.image1 : R.id.image2).performClick();
        } else if (question instanceof QuizActivity.BooleanQuizFragment) {
            boolean match = translations.get(text(view, R.id.text1)).equals(text(view, R.id.text));
            // The checkmark is pressed when the translation matching the pairing on screen agrees
            // with the wanted outcome.
            view.findViewById(match == right ? R.id.button_checkmark : R.id.button_crossmark).performClick();
        } else {
            ListView list = (ListView) view.findViewById(R.id.list);
            // Every option must be laid out as a child view, or the loop below could miss the row
            // it needs.
            assertEquals(list.getAdapter().getCount(), list.getChildCount());
            for (int i = 0; i < list.getChildCount(); i++) {
                boolean match = translations.get(text(list.getChildAt(i), R.id.text1)).equals(text(view, R.id.text));
                if (match == right) {
                    // Clicks the first row whose correctness equals the wanted outcome. If no row
                    // qualifies, nothing is clicked.
                    list.performItemClick(list.getChildAt(i), i, i);
                    break;
                }
            }
        }
        // The quiz moves to the next question after a delay, so the clock is moved forward 1000
        // ms.
        advance(1000);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<Integer> progressIcons(QuizActivity quiz) {
        // The indicator icons sit inside the first child of the page indicator, not directly under
        // it.
        ViewGroup icons = (ViewGroup) ((ViewGroup) quiz.findViewById(R.id.page_indicator)).getChildAt(0);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < icons.getChildCount(); i++) {
            ids.add(shadowOf(((ImageView) icons.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        return ids;
    }
}
