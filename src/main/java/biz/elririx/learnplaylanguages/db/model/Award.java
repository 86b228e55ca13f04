/*
 * Award levels, declared in order from NONE through GOLD.
 */
package biz.elririx.learnplaylanguages.db.model;

public enum Award {
    NONE,
    LEANER,
    BRONZE,
    SILVER,
    GOLD;
}
