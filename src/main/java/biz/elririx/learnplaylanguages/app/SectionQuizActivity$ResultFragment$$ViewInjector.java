/*
 * Connects the results fragment to its layout. Three text views, the congratulations and title
 * containers, the title, the icon and the Next button go into its fields, and Next calls
 * onNextClick through a debouncing listener. Every lookup is required, so the layout must hold all
 * eight ids. reset nulls the same eight fields when the fragment's view is destroyed.
 */
package biz.elririx.learnplaylanguages.app;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;

public class SectionQuizActivity$ResultFragment$$ViewInjector<T extends SectionQuizActivity.ResultFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'textView'");
    target.textView = finder.castView(view, R.id.text, "field 'textView'");
    view = finder.findRequiredView(source, R.id.text1, "field 'text1View'");
    target.text1View = finder.castView(view, R.id.text1, "field 'text1View'");
    view = finder.findRequiredView(source, R.id.text2, "field 'text2View'");
    target.text2View = finder.castView(view, R.id.text2, "field 'text2View'");
    // The two containers are kept as plain views, so no cast is made for them.
    view = finder.findRequiredView(source, R.id.view_congrat, "field 'congratulationsView'");
    target.congratulationsView = view;
    // This one lookup fills nextButton and also receives the click listener, which is why the
    // description names both the field and the method.
    view = finder.findRequiredView(source, R.id.button_next, "field 'nextButton' and method 'onNextClick'");
    target.nextButton = finder.castView(view, R.id.button_next, "field 'nextButton'");
    // The debouncing listener ignores clicks until the main thread runs the re-enable it posts
    // after a handled click, so a fast double tap on Next calls onNextClick once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onNextClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.view_title, "field 'titleContainerView'");
    target.titleContainerView = view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.icon, "field 'iconView'");
    target.iconView = finder.castView(view, R.id.icon, "field 'iconView'");
  }

  /**
   * The Next button keeps its click listener; only the fragment's field references are cleared.
   */
  @Override public void reset(T target) {
    target.textView = null;
    target.text1View = null;
    target.text2View = null;
    target.congratulationsView = null;
    target.nextButton = null;
    target.titleContainerView = null;
    target.titleView = null;
    target.iconView = null;
  }
}
