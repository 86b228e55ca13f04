/*
 * Binds the two text labels and the play button of MultiChoiceQuizAdapter.Holder to the views with
 * matching ids under source, and clears them on reset.
 */
package biz.elririx.learnplaylanguages.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;

public class MultiChoiceQuizAdapter$Holder$$ViewInjector<T extends MultiChoiceQuizAdapter.Holder> implements ButterKnife.Injector<T> {
  /**
   * Each view is required; castView converts it to TextView or ImageButton to match the field.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text1, "field 'text1View'");
    target.text1View = finder.castView(view, R.id.text1, "field 'text1View'");
    view = finder.findRequiredView(source, R.id.text2, "field 'text2View'");
    target.text2View = finder.castView(view, R.id.text2, "field 'text2View'");
    view = finder.findRequiredView(source, R.id.button_play, "field 'playButton'");
    target.playButton = finder.castView(view, R.id.button_play, "field 'playButton'");
  }

  /**
   * Nulls the three fields; the play button keeps any click listener and tag set on it.
   */
  @Override public void reset(T target) {
    target.text1View = null;
    target.text2View = null;
    target.playButton = null;
  }
}
