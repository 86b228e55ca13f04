/*
 * Loads the user-guide strings for one language from a bundled SQLite database into a map keyed by
 * column name. The strings are a main title plus title and text for sixteen pages. The singleton
 * gives callers one shared helper, and nothing is cached, so every call queries the database
 * again.
 */
package biz.elririx.learnplaylanguages.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import biz.elririx.learnplaylanguages.app.App;
import biz.elririx.learnplaylanguages.utils.Collections2;
import biz.elririx.learnplaylanguages.utils.Function;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * class to hold db info for userguides
 */
public class UserGuideDb extends BaseDbHelper {
    private static final String DATABASE_NAME = "le2_userguide.sqlite";
    private static UserGuideDb sInstance;

    /**
     * Lazily builds one shared instance on the application context. The second null check under
     * the lock stops two threads from both creating one.
     */
    public static UserGuideDb getInstance() {
        if (sInstance == null) {
            synchronized (UserGuideDb.class) {
                if (sInstance == null) {
                    sInstance = new UserGuideDb(App.get());
                }
            }
        }
        return sInstance;
    }

    public UserGuideDb(Context context) {
        super(context, DATABASE_NAME, null, 5);
        setForcedUpgrade(5);
    }

    public Map<String, String> getUserGuidesForLang(String language) {
        final Map<String, String> userGuides = new HashMap<>();
        SQLiteDatabase db = getReadableDatabase();
        // The map keys are these raw names, which is what callers look values up by. Backticks are
        // added only for the SQL text.
        final String[] columns = {"user_guide_main_title", "user_guide_main_title", "user_guide_page01_text",
                "user_guide_page01_title", "user_guide_page02_text", "user_guide_page02_title",
                "user_guide_page03_text", "user_guide_page03_title", "user_guide_page04_text",
                "user_guide_page04_title", "user_guide_page05_text", "user_guide_page05_title",
                "user_guide_page06_text", "user_guide_page06_title", "user_guide_page07_text",
                "user_guide_page07_title", "user_guide_page08_text", "user_guide_page08_title",
                "user_guide_page09_text", "user_guide_page09_title", "user_guide_page10_text",
                "user_guide_page10_title", "user_guide_page11_text", "user_guide_page11_title",
                "user_guide_page12_text", "user_guide_page12_title", "user_guide_page13_text",
                "user_guide_page13_title", "user_guide_page14_text", "user_guide_page14_title",
                "user_guide_page15_text", "user_guide_page15_title", "user_guide_page16_text",
                "user_guide_page16_title"};
        List<String> escapedCols = Collections2.transform(Arrays.asList(columns), new Function<String, String>() {
            @Override
            public String apply(String input) {
                return "`" + input + "`";
            }
        });

        // The language is passed as a bound argument rather than spliced into the selection
        // string.
        Cursor c = db.query(getTable(), escapedCols.toArray(new String[]{}), "user_guide_language = ?", new String[]{language}, null, null, null, null);
        if (c.moveToFirst()) {
            // If several rows match, each later row overwrites the same keys, so the last row
            // wins. When no row matches, the returned map is empty.
            while (!c.isAfterLast()) {
                for (String s : columns) {
                    String value = sanitize(c.getString(c.getColumnIndex(s)));
                    userGuides.put(s, value);
                }
                c.moveToNext();
            }
        }
        c.close();
        return userGuides;
    }
}
