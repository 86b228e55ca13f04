/*
 * Binds the eleven views of a search result row into a SearchAdapter.Holder and clears them again.
 * inject walks the row's ids in turn, requires each one to be present in the source and casts it
 * to the field's declared type. The fields are three text views, the note title and note editor,
 * four image buttons and two frame layouts. reset nulls the same eleven view fields and leaves
 * position and isChecked as they are.
 */
package biz.elririx.learnplaylanguages.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;

public class SearchAdapter$Holder$$ViewInjector<T extends SearchAdapter.Holder> implements ButterKnife.Injector<T> {
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id raises an error that names the field, so the layout passed as source must
    // contain every one of these ids. The cast relies on the declared field type, so an id
    // attached to a different widget class also fails here.
    view = finder.findRequiredView(source, R.id.text1, "field 'text1'");
    target.text1 = finder.castView(view, R.id.text1, "field 'text1'");
    view = finder.findRequiredView(source, R.id.text2, "field 'text2'");
    target.text2 = finder.castView(view, R.id.text2, "field 'text2'");
    view = finder.findRequiredView(source, R.id.text3, "field 'text3'");
    target.text3 = finder.castView(view, R.id.text3, "field 'text3'");
    view = finder.findRequiredView(source, R.id.noteTitleTextView, "field 'noteTitleTextView'");
    target.noteTitleTextView = finder.castView(view, R.id.noteTitleTextView, "field 'noteTitleTextView'");
    view = finder.findRequiredView(source, R.id.noteEditText, "field 'noteEditText'");
    target.noteEditText = finder.castView(view, R.id.noteEditText, "field 'noteEditText'");
    view = finder.findRequiredView(source, R.id.star_ImageButton, "field 'star_ImageButton'");
    target.star_ImageButton = finder.castView(view, R.id.star_ImageButton, "field 'star_ImageButton'");
    view = finder.findRequiredView(source, R.id.userNoteImageButton, "field 'userNoteImageButton'");
    target.userNoteImageButton = finder.castView(view, R.id.userNoteImageButton, "field 'userNoteImageButton'");
    view = finder.findRequiredView(source, R.id.trashImageButton, "field 'trashImageButton'");
    target.trashImageButton = finder.castView(view, R.id.trashImageButton, "field 'trashImageButton'");
    view = finder.findRequiredView(source, R.id.userNoteImageButton2, "field 'userNoteImageButton2'");
    target.userNoteImageButton2 = finder.castView(view, R.id.userNoteImageButton2, "field 'userNoteImageButton2'");
    view = finder.findRequiredView(source, R.id.noteFrameLayout, "field 'noteFrameLayout'");
    target.noteFrameLayout = finder.castView(view, R.id.noteFrameLayout, "field 'noteFrameLayout'");
    view = finder.findRequiredView(source, R.id.topFrameLayout, "field 'topFrameLayout'");
    target.topFrameLayout = finder.castView(view, R.id.topFrameLayout, "field 'topFrameLayout'");
  }

  /**
   * Each field that inject sets has a matching null here, so a view added to inject needs a line
   * here as well.
   */
  public void reset(T target) {
    target.text1 = null;
    target.text2 = null;
    target.text3 = null;
    target.noteTitleTextView = null;
    target.noteEditText = null;
    target.star_ImageButton = null;
    target.userNoteImageButton = null;
    target.trashImageButton = null;
    target.userNoteImageButton2 = null;
    target.noteFrameLayout = null;
    target.topFrameLayout = null;
  }
}
