/*
 * Holds one section id, set once by the constructor.
 */
package biz.elririx.learnplaylanguages.events;

public class InAppPurchaseRequestEvent {
    public final int sectionId;

    public InAppPurchaseRequestEvent(int sectionId) {
        this.sectionId = sectionId;
    }
}
