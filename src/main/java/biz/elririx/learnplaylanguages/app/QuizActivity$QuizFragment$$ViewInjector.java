/*
 * Binds the page indicator from the quiz host layout into QuizActivity.QuizFragment through Butter
 * Knife and nulls it on reset; the fragment must be injected before it touches the indicator.
 */
package biz.elririx.learnplaylanguages.app;

import android.view.View;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class QuizActivity$QuizFragment$$ViewInjector<T extends QuizActivity.QuizFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.page_indicator, "field 'pageIndicator'");
    target.pageIndicator = finder.castView(view, R.id.page_indicator, "field 'pageIndicator'");
  }

  @Override public void reset(T target) {
    target.pageIndicator = null;
  }
}
