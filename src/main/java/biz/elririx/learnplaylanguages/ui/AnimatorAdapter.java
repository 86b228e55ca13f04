package biz.elririx.learnplaylanguages.ui;

import android.animation.Animator;

/**
 * An Animator listener that does nothing; subclasses override what they need.
 */
public class AnimatorAdapter implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
