/*
 * Binds the five views of a quiz progress row into a QuizProgressAdapter.Holder through
 * ButterKnife's Finder, and releases them again. inject looks up each id in the source view,
 * requires it to be present, casts it to the field's declared type and stores it in the matching
 * Holder field; reset sets the same five fields back to null.
 */
package biz.elririx.learnplaylanguages.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;

public class QuizProgressAdapter$Holder$$ViewInjector<T extends QuizProgressAdapter.Holder> implements ButterKnife.Injector<T> {
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text1, "field 'text1'");
    target.text1 = finder.castView(view, R.id.text1, "field 'text1'");
    view = finder.findRequiredView(source, R.id.text2, "field 'text2'");
    target.text2 = finder.castView(view, R.id.text2, "field 'text2'");
    view = finder.findRequiredView(source, R.id.text3, "field 'text3'");
    target.text3 = finder.castView(view, R.id.text3, "field 'text3'");
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.progressbar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressbar, "field 'progressBar'");
  }

  /**
   * Each field bound in inject has a matching null here, so a field added to inject needs a line
   * here as well.
   */
  public void reset(T target) {
    target.text1 = null;
    target.text2 = null;
    target.text3 = null;
    target.icon = null;
    target.progressBar = null;
  }
}
