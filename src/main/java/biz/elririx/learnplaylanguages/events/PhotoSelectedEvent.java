/*
 * Holds one photo string, set once by the constructor.
 */
package biz.elririx.learnplaylanguages.events;

public class PhotoSelectedEvent {
    public final String photo;

    public PhotoSelectedEvent(String photo) {
        this.photo = photo;
    }
}
