/*
 * Connects the two-button question fragment to its layout. text1, text2 and the two answer buttons
 * are stored in its fields, each button calls its own click handler through a debouncing listener,
 * and button_play calls onPlayButton. reset nulls the four fields once the fragment's view is
 * gone.
 */
package biz.elririx.learnplaylanguages.app;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;

public class SectionQuizActivity$TCQFragment$$ViewInjector<T extends SectionQuizActivity.TCQFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text1, "field 'text1'");
    target.text1 = finder.castView(view, R.id.text1, "field 'text1'");
    view = finder.findRequiredView(source, R.id.text2, "field 'text2'");
    target.text2 = finder.castView(view, R.id.text2, "field 'text2'");
    // A missing or wrongly typed view makes the finder fail with this description; the same view
    // object then gets the listener.
    view = finder.findRequiredView(source, R.id.button1, "field 'button1' and method 'onButton1Click'");
    target.button1 = finder.castView(view, R.id.button1, "field 'button1'");
    // The debouncing listener drops a click that arrives before the main thread has run the
    // re-enable it posted after the previous one.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onButton1Click(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.button2, "field 'button2' and method 'onButton2Click'");
    target.button2 = finder.castView(view, R.id.button2, "field 'button2'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onButton2Click(p0);
        }
      });
    // Looked up without a field, only so that its listener can be attached.
    view = finder.findRequiredView(source, R.id.button_play, "method 'onPlayButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onPlayButton();
        }
      });
  }

  /**
   * Click listeners are not removed here, and button_play needs nothing because no field holds it.
   */
  @Override public void reset(T target) {
    target.text1 = null;
    target.text2 = null;
    target.button1 = null;
    target.button2 = null;
  }
}
