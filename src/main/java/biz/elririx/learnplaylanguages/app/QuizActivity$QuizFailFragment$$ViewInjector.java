/*
 * Binds QuizActivity.QuizFailFragment's score, score value and message text views into its fields
 * through Butter Knife, and routes taps on the try-again button to onTryAgainButton; reset clears
 * the three fields.
 */
package biz.elririx.learnplaylanguages.app;

import android.view.View;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

// Generated code from Butter Knife. Do not modify!
public class QuizActivity$QuizFailFragment$$ViewInjector<T extends QuizActivity.QuizFailFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_score, "field 'scoreView'");
    target.scoreView = finder.castView(view, R.id.text_score, "field 'scoreView'");
    view = finder.findRequiredView(source, R.id.text_score_value, "field 'scoreValueView'");
    target.scoreValueView = finder.castView(view, R.id.text_score_value, "field 'scoreValueView'");
    view = finder.findRequiredView(source, R.id.text_message, "field 'messageView'");
    target.messageView = finder.castView(view, R.id.text_message, "field 'messageView'");
    // The try-again button is looked up only to attach the listener; no field keeps it, so reset
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.button_try_again, "method 'onTryAgainButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          // onTryAgainButton takes a View parameter, so the clicked view is passed straight
          // through from doClick.
          target.onTryAgainButton(p0);
        }
      });
  }

  @Override public void reset(T target) {
    target.scoreView = null;
    target.scoreValueView = null;
    target.messageView = null;
  }
}
