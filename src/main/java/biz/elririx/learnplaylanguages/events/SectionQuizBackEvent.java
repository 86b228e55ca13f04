/*
 * Holds the isCreatingBackButton flag, set by the constructor and read through a public field.
 */
package biz.elririx.learnplaylanguages.events;

public class SectionQuizBackEvent {
    public final boolean isCreatingBackButton;

    public SectionQuizBackEvent(boolean isCreatingBackButton) {
        this.isCreatingBackButton = isCreatingBackButton;
    }
}
