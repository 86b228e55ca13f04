/*
 * Copies a string-array resource into an ArrayList, so callers can add or remove items, which the
 * fixed-size Arrays.asList view forbids.
 */
package biz.elririx.learnplaylanguages.utils;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Utils {

    public static List<String> getResourcesList(Resources resources, int id){
        return new ArrayList<>(Arrays.asList(resources.getStringArray(id)));
    }
}
