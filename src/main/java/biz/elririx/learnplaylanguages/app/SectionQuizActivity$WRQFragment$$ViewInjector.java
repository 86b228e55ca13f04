/*
 * Connects the right-or-wrong question fragment to its layout. Three text views and the checkmark
 * and crossmark buttons go into its fields, the two buttons call onCheckmarkButton and
 * onCrossmarkButton, and button_play calls onPlayButton. Every id is a required lookup, so a
 * layout without one of them fails at inject. reset later nulls the five fields.
 */
package biz.elririx.learnplaylanguages.app;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;

public class SectionQuizActivity$WRQFragment$$ViewInjector<T extends SectionQuizActivity.WRQFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text1, "field 'text1'");
    target.text1 = finder.castView(view, R.id.text1, "field 'text1'");
    view = finder.findRequiredView(source, R.id.text2, "field 'text2'");
    target.text2 = finder.castView(view, R.id.text2, "field 'text2'");
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
    // One lookup both fills checkmarkButton and receives the click listener, which is why the
    // description names the field and the method.
    view = finder.findRequiredView(source, R.id.button_checkmark, "field 'checkmarkButton' and method 'onCheckmarkButton'");
    target.checkmarkButton = finder.castView(view, R.id.button_checkmark, "field 'checkmarkButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onCheckmarkButton(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.button_crossmark, "field 'crossmarkButton' and method 'onCrossmarkButton'");
    target.crossmarkButton = finder.castView(view, R.id.button_crossmark, "field 'crossmarkButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onCrossmarkButton(p0);
        }
      });
    // The play button has no field; its listener calls onPlayButton without passing the view on.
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
   * The listeners stay attached; only the references held by the fragment are cleared.
   */
  @Override public void reset(T target) {
    target.text1 = null;
    target.text2 = null;
    target.text = null;
    target.checkmarkButton = null;
    target.crossmarkButton = null;
  }
}
