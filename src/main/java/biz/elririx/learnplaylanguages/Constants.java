package biz.elririx.learnplaylanguages;

import biz.elririx.learnplaylanguages.app.App;
import biz.elririx.learnplaylanguages.utils.Utils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Constants {

    /**
     * Languages whose items show Photo_File2 first. None of the shipped languages does.
     */
    public static final Collection<String> ALT_PHOTO_LANGS = Collections.emptyList();

    public static final Constants CONSTANTS = new Constants();

    // Gold, silver and bronze awards a user needs before being asked for a review, in paid
    // sections (full) and in the free sections 91-99 (free).
    public int fullReviewThreshold01 = 5;
    public int fullReviewThreshold02 = 10;
    public int fullReviewThreshold03 = 20;
    public int fullReviewThreshold04 = 30;
    public int freeReviewThreshold01 = 1;
    public int freeReviewThreshold02 = 3;
    public int freeReviewThreshold03 = 6;
    public int freeReviewThreshold04 = 10;

    public int hoursBetweenTrigger = 24;

    public static Constants getInstance() {
        return CONSTANTS;
    }

    /**
     * The app's languages (R.array.lang_keys) in their display order, without lang.
     */
    public static List<String> getLanguagesExcept(String lang) {
        List<String> languages = Utils.getResourcesList(App.get().getResources(), R.array.lang_keys);
        languages.remove(lang);
        return languages;
    }
}
