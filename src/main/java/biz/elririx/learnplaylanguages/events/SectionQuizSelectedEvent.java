/*
 * Holds one Section reference, set by the constructor and read through a public field.
 */
package biz.elririx.learnplaylanguages.events;

import biz.elririx.learnplaylanguages.db.model.Section;

public class SectionQuizSelectedEvent {
    public final Section section;

    public SectionQuizSelectedEvent(Section section) {
        this.section = section;
    }
}
