/*
 * Holds a single Topic reference, set once by the constructor.
 */
package biz.elririx.learnplaylanguages.events;

import biz.elririx.learnplaylanguages.db.model.Topic;

public class TopicSelectedEvent {
    public final Topic topic;

    public TopicSelectedEvent(Topic topic) {
        this.topic = topic;
    }
}
