package biz.elririx.learnplaylanguages.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Base of the content databases shipped in assets/databases. Each file holds one table, named
 * after the file without ".sqlite".
 */
public class BaseDbHelper extends SQLiteAssetHelper {

    public BaseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public String getTable() {
        return getDatabaseName().replace(".sqlite", "");
    }

    /**
     * Cells may be NULL; callers get "" instead, with surrounding whitespace trimmed.
     */
    public String sanitize(String value) {
        return value == null ? "" : value.trim();
    }
}
