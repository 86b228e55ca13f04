/*
 * Parse object of class "IAPItem" whose identifier, name and price are read as strings; App
 * registers this subclass before calling Parse.initialize.
 */
package biz.elririx.learnplaylanguages.db.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * A product as listed on the Parse server.
 */
@ParseClassName("IAPItem")
public class IAPParseModel extends ParseObject {

    public String getIdentifier() {
        return getString("identifier");
    }

    public String getName() {
        return getString("name");
    }

    public String getPrice() {
        return getString("price");
    }
}
