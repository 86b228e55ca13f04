/*
 * Binds the three text labels and the image of BestTimesAdapter.Holder to the views with matching
 * ids under source, and clears those fields again on reset.
 */
package biz.elririx.learnplaylanguages.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;

public class BestTimesAdapter$Holder$$ViewInjector<T extends BestTimesAdapter.Holder> implements ButterKnife.Injector<T> {
  /**
   * Each id is fetched as a required view, so a row layout without one of these ids fails here.
   * castView then converts the view to the field's declared type before it is assigned.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text1, "field 'text1'");
    target.text1 = finder.castView(view, R.id.text1, "field 'text1'");
    view = finder.findRequiredView(source, R.id.text2, "field 'text2'");
    target.text2 = finder.castView(view, R.id.text2, "field 'text2'");
    view = finder.findRequiredView(source, R.id.text3, "field 'text3'");
    target.text3 = finder.castView(view, R.id.text3, "field 'text3'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
  }

  /**
   * Nulls every bound field so the holder stops referencing the row's views. The views themselves
   * are left untouched.
   */
  @Override public void reset(T target) {
    target.text1 = null;
    target.text2 = null;
    target.text3 = null;
    target.image = null;
  }
}
