/*
 * Holds one language string, set by the constructor and read only through getLang.
 */
package biz.elririx.learnplaylanguages.events;

public class UILanguageChangeEvent {
    private final String lang;

    public UILanguageChangeEvent(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }
}
