/*
 * Walks through learning one topic on a phone-sized screen. It opens the first section and its
 * first topic, then taps the front of each of the six cards in the learn scene in turn. The test
 * then checks the first card's phrase, the audio loads, the topic's learn progress and the
 * completion dialog.
 */
package biz.elririx.learnplaylanguages;

import android.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.app.LearnActivity;
import biz.elririx.learnplaylanguages.app.MainActivity;
import biz.elririx.learnplaylanguages.singleton.ProgressManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LearnTopicTest extends AppTestCase {

    @Test
    public void tappingEveryCardOfATopicOnAPhoneEarnsTheLearnerAward() {
        MainActivity main = startMain();
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.list);
        // Row 0 expands the section header; row 1 is then its first topic, whose tap leads to the
        // LearnActivity that next picks up.
        clickItem(list, 0);
        clickItem(list, 1);
        LearnActivity learn = next(main, LearnActivity.class);
        advance(3000);

        ViewGroup scene = (ViewGroup) learn.findViewById(R.id.view_scene);
        // The loop below taps exactly these six children, so the count is checked first.
        assertEquals(6, scene.getChildCount());
        scene.getChildAt(0).findViewById(R.id.front).performClick();
        advance(1000);
        assertEquals("Hola", ((TextView) learn.findViewById(R.id.text1)).getText().toString());
        // Only the one tapped card has loaded a sound so far.
        assertEquals(1, SoundPoolShadow.loads.size());

        for (int i = 1; i < 6; i++) {
            scene.getChildAt(i).findViewById(R.id.front).performClick();
            advance(1000);
        }
        advance(2000);

        // After all six cards, the topic's learn progress reads 2, which goes with the completion
        // dialog.
        assertEquals(2, ProgressManager.getInstance().topicLearnProgress(1));
        assertNotNull((DialogFragment) learn.getFragmentManager().findFragmentByTag("dialog_complete"));
    }
}
