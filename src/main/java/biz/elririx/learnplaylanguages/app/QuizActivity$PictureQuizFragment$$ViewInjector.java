/*
 * Binds QuizActivity.PictureQuizFragment to its layout through Butter Knife. Four text views and
 * two images go into the fragment's fields, the two images also become tap targets for onImage1Tap
 * and onImage2Tap, and the play button calls onPlayButton. reset clears the six fields but leaves
 * the listeners on the views.
 */
package biz.elririx.learnplaylanguages.app;

import android.view.View;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

// Generated code from Butter Knife. Do not modify!
public class QuizActivity$PictureQuizFragment$$ViewInjector<T extends QuizActivity.PictureQuizFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text1, "field 'text1'");
    target.text1 = finder.castView(view, R.id.text1, "field 'text1'");
    view = finder.findRequiredView(source, R.id.text2, "field 'text2'");
    target.text2 = finder.castView(view, R.id.text2, "field 'text2'");
    view = finder.findRequiredView(source, R.id.text3, "field 'text3'");
    target.text3 = finder.castView(view, R.id.text3, "field 'text3'");
    view = finder.findRequiredView(source, R.id.text4, "field 'text4'");
    target.text4 = finder.castView(view, R.id.text4, "field 'text4'");
    // image1 is both a field and a click target, so this one lookup feeds both the cast into the
    // field and the listener below; image2 repeats the pattern.
    view = finder.findRequiredView(source, R.id.image1, "field 'image1' and method 'onImage1Tap'");
    target.image1 = finder.castView(view, R.id.image1, "field 'image1'");
    // Clicks pass through DebouncingOnClickListener, which hands them to doClick and so to the
    // fragment's handler for this image.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onImage1Tap();
        }
      });
    view = finder.findRequiredView(source, R.id.image2, "field 'image2' and method 'onImage2Tap'");
    target.image2 = finder.castView(view, R.id.image2, "field 'image2'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onImage2Tap();
        }
      });
    view = finder.findRequiredView(source, R.id.button_play, "method 'onPlayButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onPlayButton();
        }
      });
  }

  @Override public void reset(T target) {
    target.text1 = null;
    target.text2 = null;
    target.text3 = null;
    target.text4 = null;
    target.image1 = null;
    target.image2 = null;
  }
}
