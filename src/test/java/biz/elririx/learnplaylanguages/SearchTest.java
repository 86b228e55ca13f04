/*
 * Covers phrase search. Typing filters the section's phrases, a tap loads the phrase's audio from
 * the APK assets and a long press copies its three lines. On a tablet the search opens as a
 * fragment beside the main list, and a tap there also shows the photo. Text typed in the search
 * field is translated after a pause, and a fixed message appears when the translate URL from
 * Settings can't be reached.
 */
package biz.elririx.learnplaylanguages;

import android.content.ClipboardManager;
import android.content.res.AssetFileDescriptor;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.app.MainActivity;
import biz.elririx.learnplaylanguages.app.SearchActivity;
import biz.elririx.learnplaylanguages.singleton.Settings;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestCase {

    @Test
    public void typingFiltersThePhrasesATapPlaysOneAndALongPressCopiesIt() throws Exception {
        SearchActivity search = openSearch();
        ListView list = (ListView) search.findViewById(android.R.id.list);
        // Twelve phrases before any filter.
        assertEquals(12, list.getAdapter().getCount());

        ((EditText) search.findViewById(R.id.edit_search)).setText("thank");
        // waitFor holds until the filter has reduced the list to one row.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(screenText(search).containsAll(List.of("Gracias", "GRAH-syahs", "Thank you")));

        list.getChildAt(0).performClick();
        // SoundPoolShadow.loads records the start offset and length of each loaded descriptor;
        // they must match item_05's file in the assets.
        AssetFileDescriptor audio = search.getAssets().openFd("audio/spa/item_05.mp3");
        assertArrayEquals(new long[]{audio.getStartOffset(), audio.getLength()}, SoundPoolShadow.loads.get(0));

        list.getChildAt(0).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with its first item, the copy entry.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        ClipboardManager clipboard = (ClipboardManager) search.getSystemService(ClipboardManager.class);
        // The copy joins phrase, pronunciation and meaning with newlines, in that order.
        assertEquals("Gracias\nGRAH-syahs\nThank you", clipboard.getText().toString());
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    public void onATabletATappedPhraseShowsItsPhotoBesideTheList() {
        MainActivity main = startMain();
        main.findViewById(R.id.button_search).performClick();
        idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.list_container) instanceof SearchActivity.SearchFragment);

        ((ListView) main.findViewById(android.R.id.list)).getChildAt(1).performClick();
        idle();

        // The tap on the second row loads one sound.
        assertEquals(1, SoundPoolShadow.loads.size());
        ViewGroup photo = (ViewGroup) main.findViewById(R.id.section_detail_container);
        // The detail container's first child holds the image view, whose drawable is the photo.
        assertNotNull(((ImageView) ((ViewGroup) photo.getChildAt(0)).getChildAt(0)).getDrawable());
    }

    @Test
    public void typedTextIsTranslatedAfterAPause() throws Exception {
        SearchActivity search = openSearch();
        EditText edit = (EditText) search.findViewById(R.id.edit_search);
        TextView translated = (TextView) search.findViewById(R.id.translatedTextView);

        edit.setText("Thank you");
        // The 1000 ms pause comes first; waitFor then waits for the reply text.
        advance(1000);
        waitFor(() -> translated.getText().length() > 0);
        assertEquals("Gracias", translated.getText().toString());

        // The keyboard's search key checks the network and warns only when offline.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // No warning dialog here, since a network is reported.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // When the service can't be reached, the typed text stays and no earlier result shows.
        Settings.getInstance().androidJSONDictionary.getJSONObject(search.getPackageName())
                .put("translate_root_url", "http://localhost:9/");
        edit.setText("Good evening");
        advance(1000);
        // The wait ends once "Gracias" is gone, so the assertion never reads the earlier result.
        waitFor(() -> !"Gracias".equals(translated.getText().toString()));
        assertEquals("No translation available.", translated.getText().toString());
        // The source field keeps the typed text.
        assertEquals("Good evening", ((TextView) search.findViewById(R.id.sourceTextView)).getText().toString());
    }
}
