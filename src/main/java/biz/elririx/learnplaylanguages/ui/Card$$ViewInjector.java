/*
 * Binds Card's root view, its front and back faces, and the text and image on each face to views
 * found by id under source. Both faces also get a click listener that forwards to Card.onClick,
 * which is how taps reach the card.
 */
package biz.elririx.learnplaylanguages.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class Card$$ViewInjector<T extends Card> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The root and face views are stored as plain View, so they are assigned without a cast.
    view = finder.findRequiredView(source, R.id.view_card, "field 'view'");
    target.view = view;
    view = finder.findRequiredView(source, R.id.front, "field 'frontView' and method 'onClick'");
    target.frontView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled. It passes the tapped face on, so onClick can tell front from back.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.back, "field 'backView' and method 'onClick'");
    target.backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.text_front, "field 'frontTextView'");
    target.frontTextView = finder.castView(view, R.id.text_front, "field 'frontTextView'");
    view = finder.findRequiredView(source, R.id.text_back, "field 'backTextView'");
    target.backTextView = finder.castView(view, R.id.text_back, "field 'backTextView'");
    view = finder.findRequiredView(source, R.id.image_front, "field 'frontImageView'");
    target.frontImageView = finder.castView(view, R.id.image_front, "field 'frontImageView'");
    view = finder.findRequiredView(source, R.id.image_back, "field 'backImageView'");
    target.backImageView = finder.castView(view, R.id.image_back, "field 'backImageView'");
  }

  /**
   * Only the fields are nulled. The click listeners stay on the front and back views and still
   * hold the target.
   */
  @Override public void reset(T target) {
    target.view = null;
    target.frontView = null;
    target.backView = null;
    target.frontTextView = null;
    target.backTextView = null;
    target.frontImageView = null;
    target.backImageView = null;
  }
}
