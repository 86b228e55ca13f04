/*
 * Empty class with no fields, told apart only by its type.
 */
package biz.elririx.learnplaylanguages.events;

public class LanguageChangeEvent {
}
