/*
 * Connects the six-button question fragment to its layout. It finds the two text views and six
 * buttons by id, stores them in the fragment's fields, and wires each button to its numbered click
 * handler through a debouncing listener. The play button is wired to onPlayButton but kept in no
 * field. Each lookup is required, so the layout must hold every one of these ids. reset then nulls
 * the eight fields once the fragment's view is destroyed.
 */
package biz.elririx.learnplaylanguages.app;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;

public class SectionQuizActivity$TCQFragmentFull$$ViewInjector<T extends SectionQuizActivity.TCQFragmentFull> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text1, "field 'text1'");
    target.text1 = finder.castView(view, R.id.text1, "field 'text1'");
    view = finder.findRequiredView(source, R.id.text2, "field 'text2'");
    target.text2 = finder.castView(view, R.id.text2, "field 'text2'");
    // The one lookup feeds both the field and the click handler, as the description says.
    view = finder.findRequiredView(source, R.id.button1, "field 'button1' and method 'onButton1Click'");
    target.button1 = finder.castView(view, R.id.button1, "field 'button1'");
    // The debouncing listener ignores further clicks until the main thread runs the re-enable it
    // posts after a handled click, so a fast double tap grades only once.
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
    view = finder.findRequiredView(source, R.id.button3, "field 'button3' and method 'onButton3Click'");
    target.button3 = finder.castView(view, R.id.button3, "field 'button3'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onButton3Click(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.button4, "field 'button4' and method 'onButton4Click'");
    target.button4 = finder.castView(view, R.id.button4, "field 'button4'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onButton4Click(p0);
        }
      });
    // button5 and button6 must exist even for small topics, because the fragment hides them itself
    // only after this lookup has succeeded.
    view = finder.findRequiredView(source, R.id.button5, "field 'button5' and method 'onButton5Click'");
    target.button5 = finder.castView(view, R.id.button5, "field 'button5'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onButton5Click(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.button6, "field 'button6' and method 'onButton6Click'");
    target.button6 = finder.castView(view, R.id.button6, "field 'button6'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onButton6Click(p0);
        }
      });
    // Looked up only to attach the listener; onPlayButton takes no view, so the click argument is
    // dropped.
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
   * Listeners set in inject stay on their views; only the eight field references are cleared.
   */
  @Override public void reset(T target) {
    target.text1 = null;
    target.text2 = null;
    target.button1 = null;
    target.button2 = null;
    target.button3 = null;
    target.button4 = null;
    target.button5 = null;
    target.button6 = null;
  }
}
