/*
 * Holds two flags, isCorrect and isFirstAnswerCorrect, both set by the constructor and read
 * through public final fields.
 */
package biz.elririx.learnplaylanguages.events;

public class QuizAnsweredEvent {
    public final boolean isCorrect;
    public final boolean isFirstAnswerCorrect;

    public QuizAnsweredEvent(boolean isCorrect, boolean isFirstAnswerCorrect) {
        this.isCorrect = isCorrect;
        this.isFirstAnswerCorrect = isFirstAnswerCorrect;
    }
}
