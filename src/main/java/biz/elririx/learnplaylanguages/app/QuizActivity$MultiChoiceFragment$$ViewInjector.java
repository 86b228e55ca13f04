/*
 * Binds QuizActivity.MultiChoiceFragment's image, text and list views from its layout into the
 * fragment's fields through Butter Knife, with no click handlers; reset clears those three fields.
 */
package biz.elririx.learnplaylanguages.app;

import android.view.View;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class QuizActivity$MultiChoiceFragment$$ViewInjector<T extends QuizActivity.MultiChoiceFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The description string is the text Butter Knife uses to name the field if the view is
    // missing or of the wrong type.
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.text, "field 'textView'");
    target.textView = finder.castView(view, R.id.text, "field 'textView'");
    view = finder.findRequiredView(source, R.id.list, "field 'listView'");
    target.listView = finder.castView(view, R.id.list, "field 'listView'");
  }

  @Override public void reset(T target) {
    target.imageView = null;
    target.textView = null;
    target.listView = null;
  }
}
