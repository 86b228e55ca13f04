/*
 * Binds LearnFragment's views and click handlers to a layout for ButterKnife. inject looks up each
 * id under source through the Finder, casts the view to the field's type, stores it on the target
 * and attaches debounced listeners that forward taps to the target's handler methods. reset nulls
 * the same twelve fields so the fragment drops its view references, while the listeners stay on
 * the views. inject must run before the fragment touches any of these fields, and reset after it
 * stops using them.
 */
package biz.elririx.learnplaylanguages.app;

import android.view.View;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;

public class LearnFragment$$ViewInjector<T extends LearnFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that quotes the description string when the id is
    // absent, so every one of these views must exist in the layout being bound.
    view = finder.findRequiredView(source, R.id.view_scene, "field 'sceneView'");
    target.sceneView  = finder.castView(view, R.id.view_scene, "field 'sceneView'");
    view = finder.findRequiredView(source, R.id.view_bottom, "field 'bottomView'");
    target.bottomView  = finder.castView(view, R.id.view_bottom, "field 'bottomView'");
    view = finder.findRequiredView(source, R.id.text1, "field 'text1View' and method 'onTextClick'");
    target.text1View  = finder.castView(view, R.id.text1, "field 'text1View'");
    // The debouncing listener drops a tap that arrives before the previous debounced click has
    // re-enabled clicking, so a quick double tap reaches onTextClick once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onTextClick(p0);
      }
    });
    // text1 and text2 share the single onTextClick handler, which receives the tapped view as its
    // argument.
    view = finder.findRequiredView(source, R.id.text2, "field 'text2View' and method 'onTextClick'");
    target.text2View  = finder.castView(view, R.id.text2, "field 'text2View'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onTextClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.button_audio, "field 'audioButton' and method 'onAudioButtonClick'");
    target.audioButton  = finder.castView(view, R.id.button_audio, "field 'audioButton'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onAudioButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.button_play, "field 'playButton'");
    target.playButton  = finder.castView(view, R.id.button_play, "field 'playButton'");
    view = finder.findRequiredView(source, R.id.button_record, "field 'recordButton'");
    target.recordButton  = finder.castView(view, R.id.button_record, "field 'recordButton'");
    view = finder.findRequiredView(source, R.id.button_speed, "field 'speedButton' and method 'onSpeedButtonClick'");
    target.speedButton  = finder.castView(view, R.id.button_speed, "field 'speedButton'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onSpeedButtonClick(p0);
      }
    });
    // audioView is stored as a plain View, so it needs no cast.
    target.audioView = finder.findRequiredView(source, R.id.view_audio, "field 'audioView'");
    view = finder.findRequiredView(source, R.id.button_Phonetic, "field 'phoneticButton' and method 'onPhoneticButtonClick'");
    target.phoneticButton  = finder.castView(view, R.id.button_Phonetic, "field 'phoneticButton'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onPhoneticButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.switch_languages, "field 'switchButton' and method 'switchLanguages'");
    target.switchButton  = finder.castView(view, R.id.switch_languages, "field 'switchButton'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.switchLanguages();
      }
    });
    view = finder.findRequiredView(source, R.id.timerTextView, "field 'timerTextView'");
    target.timerTextView  = finder.castView(view, R.id.timerTextView, "field 'timerTextView'");
    // The share button is bound only to a handler and has no field, which is why reset leaves it
    // alone.
    view = finder.findRequiredView(source, R.id.button_share, "method 'onShareButtonClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onShareButtonClick(p0);
      }
    });
  }

  /**
   * Clears the view references so the fragment no longer holds the old views; the listeners set in
   * inject remain attached to those views.
   */
  @Override public void reset(T target) {
    target.sceneView = null;
    target.bottomView = null;
    target.text1View = null;
    target.text2View = null;
    target.audioButton = null;
    target.playButton = null;
    target.recordButton = null;
    target.speedButton = null;
    target.audioView = null;
    target.phoneticButton = null;
    target.switchButton = null;
    target.timerTextView = null;
  }
}
