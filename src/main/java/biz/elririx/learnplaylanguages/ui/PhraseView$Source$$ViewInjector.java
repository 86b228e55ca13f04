/*
 * Binds PhraseView.Source's phrase and phonetic texts to AutofitTextViews by id, and its draggable
 * field to the choice view, then clears all three on reset.
 */
package biz.elririx.learnplaylanguages.ui;

import android.view.View;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;

import me.grantland.widget.AutofitTextView;

public class PhraseView$Source$$ViewInjector<T extends PhraseView.Source> implements ButterKnife.Injector<T> {
  /**
   * All three ids are required; the choice view is stored as a plain View without a cast.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_phrase, "field 'phrase'");
    target.phrase = finder.castView(view, R.id.text_phrase, "field 'phrase'");
    view = finder.findRequiredView(source, R.id.text_phonetic, "field 'phonetic'");
    target.phonetic = finder.castView(view, R.id.text_phonetic, "field 'phonetic'");
    view = finder.findRequiredView(source, R.id.view_choice, "field 'draggable'");
    target.draggable = view;
  }

  /**
   * Nulls the injected fields only; Source's final root view field is not touched.
   */
  @Override public void reset(T target) {
    target.phrase = null;
    target.phonetic = null;
    target.draggable = null;
  }
}
