/*
 * Holds a single Topic reference, set once by the constructor.
 */
package biz.elririx.learnplaylanguages.events;

import biz.elririx.learnplaylanguages.db.model.Topic;

public class SetTopicTitleEvent {
    public final Topic topic;

    public SetTopicTitleEvent(Topic topic) {
        this.topic = topic;
    }
}
