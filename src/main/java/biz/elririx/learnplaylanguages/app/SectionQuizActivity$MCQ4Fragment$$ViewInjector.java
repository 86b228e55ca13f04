/*
 * Finds the text and list views under the given source, casts them and stores them in the
 * four-choice fragment's textView and listView fields; reset nulls the two fields.
 */
package biz.elririx.learnplaylanguages.app;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;

public class SectionQuizActivity$MCQ4Fragment$$ViewInjector<T extends SectionQuizActivity.MCQ4Fragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing or wrongly typed view makes the finder fail with this description in its message.
    view = finder.findRequiredView(source, R.id.text, "field 'textView'");
    target.textView = finder.castView(view, R.id.text, "field 'textView'");
    view = finder.findRequiredView(source, R.id.list, "field 'listView'");
    target.listView = finder.castView(view, R.id.list, "field 'listView'");
  }

  @Override public void reset(T target) {
    target.textView = null;
    target.listView = null;
  }
}
