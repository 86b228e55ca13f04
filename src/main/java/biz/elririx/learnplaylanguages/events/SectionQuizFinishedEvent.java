/*
 * Holds an int id and an isCorrect flag, both set by the constructor.
 */
package biz.elririx.learnplaylanguages.events;

public class SectionQuizFinishedEvent {
    public final int id;
    public final boolean isCorrect;

    public SectionQuizFinishedEvent(int id, boolean isCorrect) {
        this.id = id;
        this.isCorrect = isCorrect;
    }
}
