/*
 * Binds QuizActivity.BooleanQuizFragment to its layout through Butter Knife: inject looks up four
 * views by id, stores them in the fragment's fields, and wires the play, checkmark and crossmark
 * buttons to the fragment's handlers. reset clears the stored fields when the fragment's view goes
 * away. inject must run after the fragment's view exists.
 */
package biz.elririx.learnplaylanguages.app;

import android.view.View;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

// Generated code from Butter Knife. Do not modify!
public class QuizActivity$BooleanQuizFragment$$ViewInjector<T extends QuizActivity.BooleanQuizFragment> implements ButterKnife.Injector<T> {
  /**
   * target is final because the anonymous click listeners below capture it, so each listener calls
   * the handler on the same fragment instance that was injected.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text1, "field 'text1'");
    target.text1 = finder.castView(view, R.id.text1, "field 'text1'");
    view = finder.findRequiredView(source, R.id.text2, "field 'text2'");
    target.text2 = finder.castView(view, R.id.text2, "field 'text2'");
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.button_play, "method 'onPlayButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onPlayButton();
        }
      });
    view = finder.findRequiredView(source, R.id.button_checkmark, "method 'onCheckmarkButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onCheckmarkButton();
        }
      });
    view = finder.findRequiredView(source, R.id.button_crossmark, "method 'onCrossmarkButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onCrossmarkButton();
        }
      });
  }

  /**
   * Only the four view fields are nulled; the click listeners set in inject stay attached to the
   * old views.
   */
  @Override public void reset(T target) {
    target.text1 = null;
    target.text2 = null;
    target.text = null;
    target.image = null;
  }
}
