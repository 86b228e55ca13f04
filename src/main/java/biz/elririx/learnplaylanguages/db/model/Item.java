/*
 * Data holder for one phrase, filled through its setters and read through its getters. Besides the
 * ids it keeps text, phonetics, an audio value and two photo values; favoriteUniqueKey and
 * toString both build strings from these fields.
 */
package biz.elririx.learnplaylanguages.db.model;

/**
 * One phrase of a topic in one language.
 */
public class Item {

    private int id;
    private int flow;
    private int topicID;
    private String text;
    private String phonetics;
    private String audio;
    private String photo1;
    private String photo2;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFlow() {
        return flow;
    }

    public void setFlow(int flow) {
        this.flow = flow;
    }

    public int getTopicID() {
        return topicID;
    }

    public void setTopicID(int topicID) {
        this.topicID = topicID;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPhonetics() {
        return phonetics;
    }

    public void setPhonetics(String phonetics) {
        this.phonetics = phonetics;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getPhoto1() {
        return photo1;
    }

    public void setPhoto1(String photo1) {
        this.photo1 = photo1;
    }

    public String getPhoto2() {
        return photo2;
    }

    public void setPhoto2(String photo2) {
        this.photo2 = photo2;
    }

    /**
     * Key of the phrase in the favourites dictionary. Items of different languages share their
     * id, so the phrase text is part of the key.
     */
    public String favoriteUniqueKey() {
        // Joins id and text with an underscore: id 12 with text "Hello" gives "12_Hello". The same
        // id with a different text gives a different key.
        return id + "_" + text;
    }

    @Override
    public String toString() {
        // Only id, text and audio appear in this text; the other fields are left out.
        return "Item{" +
                "id=" + id +
                ", text='" + text + '\'' +
                ", audio='" + audio + '\'' +
                '}';
    }
}
