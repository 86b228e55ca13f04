/*
 * Tests the favourites list that is opened from SearchActivity. The tests cover starring a phrase
 * and adding, editing, clearing and dropping its note, and unstarring it. They also check that a
 * note being edited stays with its phrase when the list recycles the row's view on scroll. The
 * helpers open the favourites screen through an options menu action view and tap buttons in the
 * first row of the list.
 */
package biz.elririx.learnplaylanguages;

import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import biz.elririx.learnplaylanguages.app.SearchActivity;
import biz.elririx.learnplaylanguages.db.model.Item;
import biz.elririx.learnplaylanguages.singleton.Settings;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavouritesTest extends AppTestCase {

    private static SearchActivity openFavourites(SearchActivity search) {
        // The menu item carries an action view, so that view is clicked, and next returns the
        // SearchActivity this starts.
        shadowOf(search).getOptionsMenu().findItem(R.id.action_favourites).getActionView().performClick();
        return next(search, SearchActivity.class);
    }

    private static void click(SearchActivity activity, int id) {
        ((ListView) activity.findViewById(android.R.id.list)).getChildAt(0).findViewById(id).performClick();
        idle();
    }

    private static void saveNote(SearchActivity favourites, String note) {
        ((EditText) favourites.findViewById(R.id.noteEditText)).setText(note);
        // userNoteImageButton2 saves the text that was typed into noteEditText.
        click(favourites, R.id.userNoteImageButton2);
    }

    @Test
    public void aStarredPhraseTakesANoteThatCanBeChangedAndCleared() {
        SearchActivity search = openSearch();
        // Stars the first search result.
        click(search, R.id.star_ImageButton);

        SearchActivity favourites = openFavourites(search);
        ListView list = (ListView) favourites.findViewById(android.R.id.list);
        // Only the phrase starred above is listed.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(screenText(favourites).containsAll(List.of("Favorites", "Hola", "Hello")));

        // A note left as the placeholder is dropped when the list is left.
        click(favourites, R.id.userNoteImageButton);
        assertTrue(screenText(favourites).contains("Tap here to add a note"));
        favourites.onBackPressed();
        // Each reopening builds a new favourites SearchActivity from the search screen.
        favourites = openFavourites(search);
        assertFalse(screenText(favourites).contains("Tap here to add a note"));

        click(favourites, R.id.userNoteImageButton);
        saveNote(favourites, "Say it twice");
        // A saved note shows under the "My note" heading.
        assertTrue(screenText(favourites).containsAll(List.of("My note", "Say it twice")));
        saveNote(favourites, "Say it slowly");
        assertTrue(screenText(favourites).contains("Say it slowly"));

        click(favourites, R.id.trashImageButton);
        assertEquals(View.GONE, favourites.findViewById(R.id.noteFrameLayout).getVisibility());
        // Clearing the note keeps the phrase as a favourite.
        assertEquals(1, ((ListView) favourites.findViewById(android.R.id.list)).getAdapter().getCount());

        click(favourites, R.id.star_ImageButton);
        // Unstarring on the favourites list removes its row.
        assertEquals(0, ((ListView) favourites.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void aNoteBeingEditedStaysWithItsPhraseWhenItsRowScrollsAway() {
        SearchActivity search = openSearch();
        ListView list = (ListView) search.findViewById(android.R.id.list);
        List<Item> phrases = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's adapter item is a pair of phrases. The first is the phrase that is saved
            // as a favourite with the note "Note i".
            phrases.add(((Pair<Item, Item>) list.getAdapter().getItem(i)).first);
            Settings.getInstance().saveFavoritePhrase(phrases.get(i), "Note " + i);
        }

        SearchActivity favourites = openFavourites(search);
        list = (ListView) favourites.findViewById(android.R.id.list);
        View first = list.getChildAt(0);
        // Opens the note editor of the first row. The text set next is typed but never saved.
        first.findViewById(R.id.noteFrameLayout).performClick();
        ((EditText) first.findViewById(R.id.noteEditText)).setText("Say it twice");
        // Scrolled before the next layout pass (a layout of the list here takes the focus from
        // its rows): the first row's view is bound to a phrase further down.
        list.scrollListBy(first.getHeight() + 1);
        assertEquals(1, list.getFirstVisiblePosition());

        // The unsaved edit belongs to phrase 0 and reaches no other phrase's note.
        assertEquals("Say it twice", Settings.getInstance().getUserNoteOfPhrase(phrases.get(0)));
        for (int i = 1; i < phrases.size(); i++) {
            assertEquals("Note " + i, Settings.getInstance().getUserNoteOfPhrase(phrases.get(i)));
        }
    }
}
