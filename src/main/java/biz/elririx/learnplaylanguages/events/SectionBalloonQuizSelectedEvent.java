/*
 * Holds one Section reference, set by the constructor and read through its public final field.
 */
package biz.elririx.learnplaylanguages.events;

import biz.elririx.learnplaylanguages.db.model.Section;

public class SectionBalloonQuizSelectedEvent {
    public final Section section;

    public SectionBalloonQuizSelectedEvent(Section section) {
        this.section = section;
    }
}
