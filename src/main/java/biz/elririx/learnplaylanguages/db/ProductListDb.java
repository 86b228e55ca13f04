/*
 * Serves localized UI strings from le2_productlist.sqlite, where each row is one base language
 * code and each column is a string key. update loads the current language's row into memory, and
 * onEvent calls it when the UI language changes. getValue(key) reads from that map, while
 * getValue(lang, key) queries the table directly.
 */
package biz.elririx.learnplaylanguages.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import biz.elririx.learnplaylanguages.events.UILanguageChangeEvent;

import java.util.HashMap;
import java.util.Map;

public class ProductListDb extends BaseDbHelper {

    private final static String DATABASE_NAME = "le2_productlist.sqlite";

    private String lang;
    private Map<String, String> values = new HashMap<>();

    public ProductListDb(Context context) {
        super(context, DATABASE_NAME, null, 5);
        setForcedUpgrade(5);
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Reads only the first matching row. Null columns are stored as the literal text "Null", and
     * an unknown language yields an empty map.
     */
    private Map<String, String> getRow(String lang) {
        Map<String, String> map = new HashMap<>();
        SQLiteDatabase db = getReadableDatabase();
        String sql = String.format("SELECT * FROM %s WHERE Base_Language_Code=? LIMIT 1", getTable());
        Cursor cursor = db.rawQuery(sql, new String[]{lang});
        if (cursor.moveToFirst()) {
            for (int i=0; i < cursor.getColumnCount(); i++){
                String key = cursor.getColumnName(i);
                String value = "Null";
                if(cursor.getString(i) != null){
                    value = sanitize(cursor.getString(i));
                }

                map.put(key, value);
            }
        }
        cursor.close();
        return map;
    }

    /**
     * Falls back to the key itself, so every lookup returns the key until update has loaded a row.
     */
    public String getValue(String key) {
        return values.containsKey(key)? values.get(key) : key;
    }

    public void onEvent(UILanguageChangeEvent event){
        setLang(event.getLang());
        update();
    }

    public void update() {
        values = getRow(getLang());
    }

    /**
     * Returns the trimmed value, or null when the language row or its value is missing.
     */
    public String getValue(String lang, String key){
        String res = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(getTable(), new String[]{String.format("`%s`", key)}, "`Base_Language_Code`=?", new String[]{lang}, null, null, null);
        if (cursor.moveToFirst() && cursor.getString(0) != null){
            res = cursor.getString(0).trim();
        }
        cursor.close();
        return res;
    }
}
