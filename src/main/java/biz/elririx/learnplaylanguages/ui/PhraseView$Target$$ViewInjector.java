/*
 * Binds PhraseView.Target's single text field to the AutofitTextView with the text id under
 * source, and nulls it on reset.
 */
package biz.elririx.learnplaylanguages.ui;

import android.view.View;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;

import me.grantland.widget.AutofitTextView;

public class PhraseView$Target$$ViewInjector<T extends PhraseView.Target> implements ButterKnife.Injector<T> {
  /**
   * The view is required and cast to AutofitTextView.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
  }

  @Override public void reset(T target) {
    target.text = null;
  }
}
