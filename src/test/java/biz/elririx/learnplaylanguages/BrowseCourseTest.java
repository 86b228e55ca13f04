/*
 * Tests the course list on MainActivity. The section list shows its flag and title images, and a
 * tapped free section expands into its topics, score and quiz rows. On a tablet-sized
 * configuration, a tapped topic opens its LearnFragment in the detail pane next to the list, and a
 * topic with a single phrase lays out as one full-height card.
 */
package biz.elririx.learnplaylanguages;

import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import biz.elririx.learnplaylanguages.app.LearnFragment;
import biz.elririx.learnplaylanguages.app.MainActivity;
import biz.elririx.learnplaylanguages.db.ItemsDb;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class BrowseCourseTest extends AppTestCase {

    @Test
    public void aFreeSectionOpensIntoItsTopicsAndQuizzes() {
        MainActivity main = startMain();
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.list);
        List<String> text = screenText(main);
        assertTrue(text.toString(), text.containsAll(List.of("Basics", "Travel")));
        assertNotNull(((ImageView) main.findViewById(R.id.icon_flag)).getDrawable());
        assertNotNull(((ImageView) main.findViewById(R.id.image_title)).getDrawable());

        // Row 0 is the first section's group header, and clicking it expands the group.
        clickItem(list, 0);

        assertTrue(list.isGroupExpanded(0));
        text = screenText(main);
        assertTrue(text.toString(), text.containsAll(List.of("Greetings", "Numbers", "Your score", "0 / 12", "Quiz")));
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    public void onATabletATopicOpensBesideTheList() {
        MainActivity main = startMain();
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.list);
        clickItem(list, 0);
        // With group 0 expanded, row 1 is its first topic.
        clickItem(list, 1);

        assertTrue(main.getFragmentManager().findFragmentById(R.id.section_detail_container) instanceof LearnFragment);
        assertNotNull(main.findViewById(R.id.button_search));

        // A topic of a single phrase lays out as one row.
        ItemsDb.getInstance().getWritableDatabase().delete("le2_items", "`Topic-ID` = 2 AND `Item-ID` > ?", new String[]{"7"});
        // Topic 2 is opened after the delete, so its fragment is built from the trimmed table.
        clickItem(list, 2);
        LearnFragment numbers = (LearnFragment) main.getFragmentManager().findFragmentById(R.id.section_detail_container);
        ViewGroup scene = (ViewGroup) numbers.getView().findViewById(R.id.view_scene);
        assertEquals(1, scene.getChildCount());
        // The single card fills the scene's height minus 20 pixels.
        assertEquals(scene.getHeight() - 20, scene.getChildAt(0).getHeight());
    }
}
