/*
 * Binds the quiz fragment's layout views to its fields and attaches four click handlers, then
 * clears those fields again. inject looks up each view by id through ButterKnife's Finder, casts
 * it to the field's widget type and stores it on the target. For the three back controls and the
 * retry button it also adds a DebouncingOnClickListener that calls the fragment's tap method.
 * reset nulls every field inject set. The fragment calls inject through ButterKnife.inject in
 * onCreateView and reset through ButterKnife.reset in onDestroyView, so the fields are usable only
 * between those two calls.
 */
package biz.elririx.learnplaylanguages.app;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * The bound T lets one injector serve the fragment or any subclass. Every field and tap method it
 * touches is package-private in the fragment, so this class must stay in the same package.
 */
public class SectionBalloonQuizActivity$SectionBalloonQuizFragment$$ViewInjector<T extends SectionBalloonQuizActivity.SectionBalloonQuizFragment> implements ButterKnife.Injector<T> {
  /**
   * source is the root view the fragment inflates, and the Finder resolves each id inside it.
   * Views are bound in declaration order. The first id the layout lacks stops the pass with an
   * error quoting the description string, so fields after it stay unset.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each listener must be attached right after its own
    // lookup, before the variable is overwritten.
    View view;
    // The description names both the field and the click method because this single lookup feeds
    // both.
    view = finder.findRequiredView(source, R.id.winTopBackButton, "field 'backButton' and method 'winTopBackButtonTapped'");
    // castView checks the found view against ImageButton and reports a mismatch with the same
    // field description instead of a bare cast error.
    target.backButton = (ImageButton) finder.castView(view, R.id.winTopBackButton, "field 'backButton'");
    // The listener goes on view, which is the same object just stored in backButton.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // winTopBackButtonTapped, winBackButtonTapped and failTopBackButtonTapped all end in the
          // fragment's backButtonTapped.
          target.winTopBackButtonTapped();
        }
      });
    view = finder.findRequiredView(source, R.id.movingView, "field 'movingView'");
    target.movingView = (LinearLayout) finder.castView(view, R.id.movingView, "field 'movingView'");
    view = finder.findRequiredView(source, R.id.frameLayout, "field 'frameLayout'");
    target.frameLayout = (RelativeLayout) finder.castView(view, R.id.frameLayout, "field 'frameLayout'");
    view = finder.findRequiredView(source, R.id.timeProgressBar, "field 'timeProgressBar'");
    target.timeProgressBar = (ProgressBar) finder.castView(view, R.id.timeProgressBar, "field 'timeProgressBar'");
    view = finder.findRequiredView(source, R.id.winLinearLayout, "field 'winLinearLayout'");
    target.winLinearLayout = (LinearLayout) finder.castView(view, R.id.winLinearLayout, "field 'winLinearLayout'");
    view = finder.findRequiredView(source, R.id.winResultTextView, "field 'winResultTextView'");
    target.winResultTextView = (TextView) finder.castView(view, R.id.winResultTextView, "field 'winResultTextView'");
    view = finder.findRequiredView(source, R.id.failLinearLayout, "field 'failLinearLayout'");
    target.failLinearLayout = (LinearLayout) finder.castView(view, R.id.failLinearLayout, "field 'failLinearLayout'");
    view = finder.findRequiredView(source, R.id.failResultTextView, "field 'failResultTextView'");
    target.failResultTextView = (TextView) finder.castView(view, R.id.failResultTextView, "field 'failResultTextView'");
    view = finder.findRequiredView(source, R.id.winFrameLayout, "field 'winFrameLayout'");
    target.winFrameLayout = (FrameLayout) finder.castView(view, R.id.winFrameLayout, "field 'winFrameLayout'");
    view = finder.findRequiredView(source, R.id.failFrameLayout, "field 'failFrameLayout'");
    target.failFrameLayout = (FrameLayout) finder.castView(view, R.id.failFrameLayout, "field 'failFrameLayout'");
    view = finder.findRequiredView(source, R.id.mainLinearLayout, "field 'mainLinearLayout'");
    target.mainLinearLayout = (LinearLayout) finder.castView(view, R.id.mainLinearLayout, "field 'mainLinearLayout'");
    // A second back control, on the win screen; it is bound to a different tap method but reaches
    // the same close logic.
    view = finder.findRequiredView(source, R.id.winBackButton, "field 'winBackButton' and method 'winBackButtonTapped'");
    target.winBackButton = (ImageButton) finder.castView(view, R.id.winBackButton, "field 'winBackButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.winBackButtonTapped();
        }
      });
    // The id is failTopBackButton but the field is failBackButton. Lookup goes by id, so renaming
    // either side must keep this pairing.
    view = finder.findRequiredView(source, R.id.failTopBackButton, "field 'failBackButton' and method 'failTopBackButtonTapped'");
    target.failBackButton = (ImageButton) finder.castView(view, R.id.failTopBackButton, "field 'failBackButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.failTopBackButtonTapped();
        }
      });
    // The balloon image, text and frame views are bound one per index 0 to 4. The fragment later
    // puts them into lists in that order, so list position equals the digit in the id.
    view = finder.findRequiredView(source, R.id.balloon0ImageView, "field 'balloon0ImageView'");
    target.balloon0ImageView = (ImageView) finder.castView(view, R.id.balloon0ImageView, "field 'balloon0ImageView'");
    view = finder.findRequiredView(source, R.id.balloon1ImageView, "field 'balloon1ImageView'");
    target.balloon1ImageView = (ImageView) finder.castView(view, R.id.balloon1ImageView, "field 'balloon1ImageView'");
    view = finder.findRequiredView(source, R.id.balloon2ImageView, "field 'balloon2ImageView'");
    target.balloon2ImageView = (ImageView) finder.castView(view, R.id.balloon2ImageView, "field 'balloon2ImageView'");
    view = finder.findRequiredView(source, R.id.balloon3ImageView, "field 'balloon3ImageView'");
    target.balloon3ImageView = (ImageView) finder.castView(view, R.id.balloon3ImageView, "field 'balloon3ImageView'");
    view = finder.findRequiredView(source, R.id.balloon4ImageView, "field 'balloon4ImageView'");
    target.balloon4ImageView = (ImageView) finder.castView(view, R.id.balloon4ImageView, "field 'balloon4ImageView'");
    view = finder.findRequiredView(source, R.id.balloon0TextView, "field 'balloon0TextView'");
    target.balloon0TextView = (TextView) finder.castView(view, R.id.balloon0TextView, "field 'balloon0TextView'");
    view = finder.findRequiredView(source, R.id.balloon1TextView, "field 'balloon1TextView'");
    target.balloon1TextView = (TextView) finder.castView(view, R.id.balloon1TextView, "field 'balloon1TextView'");
    view = finder.findRequiredView(source, R.id.balloon2TextView, "field 'balloon2TextView'");
    target.balloon2TextView = (TextView) finder.castView(view, R.id.balloon2TextView, "field 'balloon2TextView'");
    view = finder.findRequiredView(source, R.id.balloon3TextView, "field 'balloon3TextView'");
    target.balloon3TextView = (TextView) finder.castView(view, R.id.balloon3TextView, "field 'balloon3TextView'");
    view = finder.findRequiredView(source, R.id.balloon4TextView, "field 'balloon4TextView'");
    target.balloon4TextView = (TextView) finder.castView(view, R.id.balloon4TextView, "field 'balloon4TextView'");
    view = finder.findRequiredView(source, R.id.balloon0FrameLayout, "field 'balloon0FrameLayout'");
    target.balloon0FrameLayout = (FrameLayout) finder.castView(view, R.id.balloon0FrameLayout, "field 'balloon0FrameLayout'");
    view = finder.findRequiredView(source, R.id.balloon1FrameLayout, "field 'balloon1FrameLayout'");
    target.balloon1FrameLayout = (FrameLayout) finder.castView(view, R.id.balloon1FrameLayout, "field 'balloon1FrameLayout'");
    view = finder.findRequiredView(source, R.id.balloon2FrameLayout, "field 'balloon2FrameLayout'");
    target.balloon2FrameLayout = (FrameLayout) finder.castView(view, R.id.balloon2FrameLayout, "field 'balloon2FrameLayout'");
    view = finder.findRequiredView(source, R.id.balloon3FrameLayout, "field 'balloon3FrameLayout'");
    target.balloon3FrameLayout = (FrameLayout) finder.castView(view, R.id.balloon3FrameLayout, "field 'balloon3FrameLayout'");
    view = finder.findRequiredView(source, R.id.balloon4FrameLayout, "field 'balloon4FrameLayout'");
    target.balloon4FrameLayout = (FrameLayout) finder.castView(view, R.id.balloon4FrameLayout, "field 'balloon4FrameLayout'");
    // tryAgainButton is the only listener here that does not lead to backButtonTapped; it restarts
    // the quiz in place.
    view = finder.findRequiredView(source, R.id.tryAgainButton, "field 'tryAgainButton' and method 'tryAgainButtonTapped'");
    target.tryAgainButton = (Button) finder.castView(view, R.id.tryAgainButton, "field 'tryAgainButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.tryAgainButtonTapped();
        }
      });
    view = finder.findRequiredView(source, R.id.win1TextView, "field 'win1TextView'");
    target.win1TextView = (TextView) finder.castView(view, R.id.win1TextView, "field 'win1TextView'");
    view = finder.findRequiredView(source, R.id.win2TextView, "field 'win2TextView'");
    target.win2TextView = (TextView) finder.castView(view, R.id.win2TextView, "field 'win2TextView'");
    // Both rows are bound so the fragment can move balloons between them on tablets.
    view = finder.findRequiredView(source, R.id.topRowLinearLayout, "field 'topRowLinearLayout'");
    target.topRowLinearLayout = (LinearLayout) finder.castView(view, R.id.topRowLinearLayout, "field 'topRowLinearLayout'");
    view = finder.findRequiredView(source, R.id.bottomRowLinearLayout, "field 'bottomRowLinearLayout'");
    target.bottomRowLinearLayout = (LinearLayout) finder.castView(view, R.id.bottomRowLinearLayout, "field 'bottomRowLinearLayout'");
  }

  /**
   * Drops every reference stored by inject, so the fragment holds no views of a destroyed
   * hierarchy. The click listeners stay on the views themselves. Afterwards any callback that
   * touches these fields sees null, which is why some fragment callbacks check for null before
   * using them.
   */
  @Override public void reset(T target) {
    target.backButton = null;
    target.movingView = null;
    target.frameLayout = null;
    target.timeProgressBar = null;
    target.winLinearLayout = null;
    target.winResultTextView = null;
    target.failLinearLayout = null;
    target.failResultTextView = null;
    target.winFrameLayout = null;
    target.failFrameLayout = null;
    target.mainLinearLayout = null;
    target.winBackButton = null;
    target.failBackButton = null;
    target.balloon0ImageView = null;
    target.balloon1ImageView = null;
    target.balloon2ImageView = null;
    target.balloon3ImageView = null;
    target.balloon4ImageView = null;
    target.balloon0TextView = null;
    target.balloon1TextView = null;
    target.balloon2TextView = null;
    target.balloon3TextView = null;
    target.balloon4TextView = null;
    target.balloon0FrameLayout = null;
    target.balloon1FrameLayout = null;
    target.balloon2FrameLayout = null;
    target.balloon3FrameLayout = null;
    target.balloon4FrameLayout = null;
    target.tryAgainButton = null;
    target.win1TextView = null;
    target.win2TextView = null;
    target.topRowLinearLayout = null;
    target.bottomRowLinearLayout = null;
  }
}
