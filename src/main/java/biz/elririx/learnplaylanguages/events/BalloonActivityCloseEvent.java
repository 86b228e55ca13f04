/*
 * Holds one SectionBalloonQuizActivity.SectionBalloonQuizFragment, set by the constructor and read
 * through a public final field.
 */
package biz.elririx.learnplaylanguages.events;

import biz.elririx.learnplaylanguages.app.SectionBalloonQuizActivity;

public class BalloonActivityCloseEvent {
    public final SectionBalloonQuizActivity.SectionBalloonQuizFragment fragment;

    public BalloonActivityCloseEvent(SectionBalloonQuizActivity.SectionBalloonQuizFragment fragment) {
        this.fragment = fragment;
    }
}
