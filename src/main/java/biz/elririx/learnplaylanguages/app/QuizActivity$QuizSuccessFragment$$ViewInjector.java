/*
 * Binds QuizActivity.QuizSuccessFragment to its layout through Butter Knife: six views from the
 * success layout go into the fragment's fields, and a tap on the panel view calls onAwardClick
 * with the tapped view. reset clears the six fields, so the fragment keeps no view references
 * after its own view is destroyed.
 */
package biz.elririx.learnplaylanguages.app;

import android.view.View;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

// Generated code from Butter Knife. Do not modify!
public class QuizActivity$QuizSuccessFragment$$ViewInjector<T extends QuizActivity.QuizSuccessFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_score, "field 'scoreView'");
    target.scoreView = finder.castView(view, R.id.text_score, "field 'scoreView'");
    view = finder.findRequiredView(source, R.id.text_score_value, "field 'scoreValueView'");
    target.scoreValueView = finder.castView(view, R.id.text_score_value, "field 'scoreValueView'");
    view = finder.findRequiredView(source, R.id.text_congratulations, "field 'congratulationsView'");
    target.congratulationsView = finder.castView(view, R.id.text_congratulations, "field 'congratulationsView'");
    view = finder.findRequiredView(source, R.id.view_mark, "field 'markView'");
    // markView is declared as a plain View, so the looked-up view is assigned directly with no
    // castView step.
    target.markView = view;
    view = finder.findRequiredView(source, R.id.view_award, "field 'awardView'");
    target.awardView = finder.castView(view, R.id.view_award, "field 'awardView'");
    view = finder.findRequiredView(source, R.id.image_mark, "field 'markImageView'");
    target.markImageView = finder.castView(view, R.id.image_mark, "field 'markImageView'");
    // The panel is looked up only to attach the click listener and is not stored in any field.
    view = finder.findRequiredView(source, R.id.view_panel, "method 'onAwardClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onAwardClick(p0);
        }
      });
  }

  @Override public void reset(T target) {
    target.scoreView = null;
    target.scoreValueView = null;
    target.congratulationsView = null;
    target.markView = null;
    target.awardView = null;
    target.markImageView = null;
  }
}
