/*
 * Binds a PlayDialogFragment's three mode buttons and four click handlers from its inflated
 * layout, and clears those bindings again. inject looks up each view by id through the finder and
 * stores it in the matching field. It then attaches a debouncing listener that forwards the click
 * to the fragment method of the same name. reset only nulls the fields, so the listeners stay on
 * the views until they are discarded.
 */
package biz.elririx.learnplaylanguages.app;

import android.view.View;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class PlayDialogFragment$$ViewInjector<T extends biz.elririx.learnplaylanguages.app.PlayDialogFragment> implements ButterKnife.Injector<T> {
    /**
     * The single view variable is reused for each lookup. findRequiredView fails if the id is
     * absent from the source, so the dialog layout must contain all four buttons.
     */
    @Override public void inject(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.button_play, "field 'playButton' and method 'onPlayButton'");
        target.playButton = finder.castView(view, R.id.button_play, "field 'playButton'");
        // Butter Knife's DebouncingOnClickListener drops rapid repeat clicks. Each listener here
        // calls only the target method and ignores the clicked view p0.
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.onPlayButton();
                    }
                });
        view = finder.findRequiredView(source, R.id.button_timer, "field 'timerButton' and method 'onTimerButton'");
        target.timerButton = finder.castView(view, R.id.button_timer, "field 'timerButton'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.onTimerButton();
                    }
                });
        view = finder.findRequiredView(source, R.id.button_quiz, "field 'quizButton' and method 'onQuizButton'");
        target.quizButton = finder.castView(view, R.id.button_quiz, "field 'quizButton'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.onQuizButton();
                    }
                });
        // The close button has no field, so it is looked up only to attach its listener, and reset
        // has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.button_close, "method 'onCloseButton'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.onCloseButton();
                    }
                });
    }

    /**
     * PlayDialogFragment.onDestroyView calls this through ButterKnife.reset, so the fragment stops
     * referring to views that belong to a destroyed hierarchy.
     */
    @Override public void reset(T target) {
        target.playButton = null;
        target.timerButton = null;
        target.quizButton = null;
    }
}
