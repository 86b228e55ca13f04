/*
 * Checks that the flag button switches the language being learned, and that each language keeps
 * its own progress. Topic 1 is played to mode 5 in the starting language, so its row shows an
 * award. Picking the third entry of the language dialog then sets "Fra", changes the flag icon and
 * collapses the list. Once the list is reopened, the same row has no award.
 */
package biz.elririx.learnplaylanguages;

import android.app.AlertDialog;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import biz.elririx.learnplaylanguages.app.App;
import biz.elririx.learnplaylanguages.app.MainActivity;
import biz.elririx.learnplaylanguages.singleton.ProgressManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LearningLanguageTest extends AppTestCase {

    @Test
    public void theFlagButtonSwitchesTheLanguageBeingLearnedWithItsOwnProgress() {
        // Mode 5 is the gold level; the other tests reach it with the same call.
        ProgressManager.getInstance().topicPlayedInMode(1, 5);
        MainActivity main = startMain();
        ExpandableListView sections = (ExpandableListView) main.findViewById(R.id.list);
        clickItem(sections, 0);
        assertNotNull(award(sections, 1));

        main.findViewById(R.id.button_lang).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The header, then Spanish and French; English is the interface language.
        assertEquals(3, dialog.getListView().getCount());
        // Item 2 follows the header and Spanish, so it is French.
        shadowOf(dialog).clickOnItem(2);
        idle();

        assertEquals("Fra", App.get().getForeignLang());
        ImageView flag = (ImageView) main.findViewById(R.id.icon_flag);
        assertEquals(R.drawable.flag_fra, shadowOf(flag.getDrawable()).getCreatedFromResId());
        // The switch collapses the section, so it is expanded again before its rows are read.
        assertFalse(sections.isGroupExpanded(0));
        clickItem(sections, 0);
        assertNull(award(sections, 1));
    }

    /**
     * Returns the drawable of the row's image, or null when the row shows no award. The position
     * counts the list's visible children, with the header at 0.
     */
    private static Object award(ExpandableListView sections, int position) {
        return ((ImageView) sections.getChildAt(position).findViewById(R.id.image)).getDrawable();
    }
}
