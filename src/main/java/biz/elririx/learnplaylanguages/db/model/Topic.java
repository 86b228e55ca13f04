/*
 * Serializable holder for one topic: its id, the id of its section, a flow index, its text and two
 * image strings, each with a getter and setter. SectionExpandableListAdapter shows the text and
 * draws image1 as the row icon through ImageUtils.getDrawable.
 */
package biz.elririx.learnplaylanguages.db.model;

import java.io.Serializable;

public class Topic implements Serializable {

    private int id;
    private int flowIndex;
    private int sectionId;
    private String text;
    private String image1;
    private String image2;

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

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    /**
     * Prints only id, sectionId and text, leaving out flowIndex and both images, so two topics can
     * print alike.
     */
    @Override
    public String toString() {
        return "Topic{" +
                "id=" + id +
                ", sectionId=" + sectionId +
                ", text='" + text + '\'' +
                '}';
    }
}
