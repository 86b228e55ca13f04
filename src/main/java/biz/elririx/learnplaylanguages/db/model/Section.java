/*
 * Holds one section's id, flow index, text, icon and topics, and supplies the comparator used to
 * order section lists. The topics list starts empty and getTopics returns the list itself, so the
 * loader adds topics to it in place.
 */
package biz.elririx.learnplaylanguages.db.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Section implements Serializable {

    /**
     * Orders sections by flow index with two extra rules. Indexes of 90 or less get 1000 added, so
     * 95 sorts before 10 (95 against 1010), and a section with id 99 goes first. Equal flow
     * indexes return 0 before the id 99 check is reached.
     */
    public static Comparator<Section> sortOrdering = new Comparator<Section>() {
        @Override
        public int compare(Section obj1, Section obj2) {
            int index1 = obj1.getFlowIndex();
            int index2 = obj2.getFlowIndex();

            if (index1 == index2) {
                return 0;
            }

            // A section with id 99 sorts ahead of the other one, whichever argument it is.
            if (obj1.getId() == 99) {
                return -1;
            }
            if (obj2.getId() == 99) {
                return 1;
            }
            index1 = index1 <= 90 ? index1 + 1000 : index1;
            index2 = index2 <= 90 ? index2 + 1000 : index2;
            return index1 - index2;
        }
    };

    private int id;
    private int flowIndex;
    private String text;
    private String icon;
    private List<Topic> topics = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFlowIndex() {
        return flowIndex;
    }

    public void setFlowIndex(int flowIndex) {
        this.flowIndex = flowIndex;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public void setTopics(List<Topic> topics) {
        this.topics = topics;
    }

    /**
     * Linear search; returns null when no topic has that id.
     */
    public Topic getTopic(int topicId) {
        for (Topic t : topics) {
            if (t.getId() == topicId) {
                return t;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "Section{" +
                "id=" + id +
                ", flowIndex=" + flowIndex +
                ", text='" + text + '\'' +
                ", icon='" + icon + '\'' +
                ", topics=" + topics +
                '}';
    }
}
