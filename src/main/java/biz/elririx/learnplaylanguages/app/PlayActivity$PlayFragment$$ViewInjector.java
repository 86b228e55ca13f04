/*
 * Binds the play screen's views to a PlayFragment and wires its two text views to the fragment's
 * tap and long-press handlers. inject looks up each view by id in the source, casts it to the
 * field's type and stores it on the target. reset clears the same five fields, so inject must run
 * before the fragment reads them, and reset must run once its views are gone.
 */
package biz.elririx.learnplaylanguages.app;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PlayActivity$PlayFragment$$ViewInjector<T extends PlayActivity.PlayFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the id is absent, so the layout must
    // contain all five of these ids.
    view = finder.findRequiredView(source, R.id.view_scene, "field 'sceneView'");
    target.sceneView = finder.castView(view, R.id.view_scene, "field 'sceneView'");
    view = finder.findRequiredView(source, R.id.text1, "field 'text1View', method 'onTextClick', and method 'onTextLongClick'");
    target.text1View = finder.castView(view, R.id.text1, "field 'text1View'");
    // Taps go through a debouncing listener, which collapses rapid repeated taps into one call to
    // onTextClick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onTextClick(p0);
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(
          View p0
        ) {
          // onTextLongClick's return value is passed straight through; it returns true, which
          // tells Android the long press was consumed so no tap follows it.
          return target.onTextLongClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.text2, "field 'text2View', method 'onTextClick', and method 'onTextLongClick'");
    target.text2View = finder.castView(view, R.id.text2, "field 'text2View'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onTextClick(p0);
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(
          View p0
        ) {
          return target.onTextLongClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.image_shuffle, "field 'shuffleView'");
    // shuffleView is a plain View, so no cast is needed.
    target.shuffleView = view;
    view = finder.findRequiredView(source, R.id.text_timer, "field 'timerView'");
    target.timerView = finder.castView(view, R.id.text_timer, "field 'timerView'");
  }

  @Override public void reset(T target) {
    target.sceneView = null;
    target.text1View = null;
    target.text2View = null;
    target.shuffleView = null;
    target.timerView = null;
  }
}
