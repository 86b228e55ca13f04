/*
 * Reads lesson items from the le2_items.sqlite table. Each row holds one item, with text,
 * phonetics and audio columns for each language code plus shared photo, topic, section and
 * ordering columns. getItems builds Item objects for one topic and language, and getItemPairs zips
 * two such lists into pairs. search reads both languages from one row across several sections in a
 * global order, and getCount counts a section's rows. One shared instance on the application
 * context serves all callers.
 */
package biz.elririx.learnplaylanguages.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import biz.elririx.learnplaylanguages.Constants;
import biz.elririx.learnplaylanguages.app.App;
import biz.elririx.learnplaylanguages.db.model.Item;
import biz.elririx.learnplaylanguages.db.model.Section;
import biz.elririx.learnplaylanguages.db.model.Topic;
import biz.elririx.learnplaylanguages.utils.Collections2;
import biz.elririx.learnplaylanguages.utils.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ItemsDb extends BaseDbHelper {

    private final static String DATABASE_NAME = "le2_items.sqlite";
    private static ItemsDb sInstance;

    public ItemsDb(Context context) {
        super(context, DATABASE_NAME, null, 5);
        setForcedUpgrade(5);
    }

    public static ItemsDb getInstance() {
        if (sInstance == null) {
            synchronized (ItemsDb.class) {
                if (sInstance == null) sInstance = new ItemsDb(App.get());
            }
        }
        return sInstance;
    }

    /**
     * Returns an empty list if the database cannot be opened. Otherwise it returns the topic's
     * rows ordered by Item_Flow_Index, and DISTINCT drops duplicate rows.
     */
    public List<Item> getItems(Topic topic, String lang) {
        SQLiteDatabase db = getReadableDatabase();
        if (db == null)
            return Collections.emptyList();

        // For languages in ALT_PHOTO_LANGS the two photo columns are swapped, so Photo_File2
        // becomes the item's first photo.
        boolean altPhoto = Constants.ALT_PHOTO_LANGS.contains(lang);

        List<Item> res = new ArrayList<>();
        // Column names are built from the language code, so "en" gives en_SE-TX, en_SE-PN and
        // en_SE-AD. The cursor reads below depend on this index order.
        String[] columns = {lang + "_SE-TX", lang + "_SE-PN", lang + "_SE-AD",
                "Photo_File", "Photo_File2",
                "Item-ID", "Item_Flow_Index", "Topic-ID"};
        // The names contain hyphens, so they are quoted with backticks for the query. The cursor
        // reports the bare names, which is why the lookups below use the unquoted array.
        String[] escapedColumns = Collections2.transform(Arrays.asList(columns), new Function<String, String>() {
            @Override
            public String apply(String s) {
                return "`" + s + "`";
            }
        }).toArray(new String[0]);

        Cursor cursor = db.query(true, getTable(), escapedColumns,
                "`Topic-ID` = ?", new String[]{String.valueOf(topic.getId())}, null, null,
                "Item_Flow_Index", null);
        if (cursor.moveToFirst())
            do {
                String text = sanitize(cursor.getString(cursor.getColumnIndex(columns[0])));
                String pron = sanitize(cursor.getString(cursor.getColumnIndex(columns[1])));
                String audio = sanitize(cursor.getString(cursor.getColumnIndex(columns[2])));
                String photo1 = sanitize(cursor.getString(cursor.getColumnIndex(columns[3])));
                String photo2 = sanitize(cursor.getString(cursor.getColumnIndex(columns[4])));
                int id = cursor.getInt(cursor.getColumnIndex(columns[5]));
                int flow = cursor.getInt(cursor.getColumnIndex(columns[6]));
                int topicID = cursor.getInt(cursor.getColumnIndex(columns[7]));
                Item item = new Item();
                item.setText(text);
                item.setPhonetics(pron);
                item.setAudio(audio);
                if (altPhoto) {
                    item.setPhoto1(photo2);
                    item.setPhoto2(photo1);
                } else {
                    item.setPhoto1(photo1);
                    item.setPhoto2(photo2);
                }
                item.setId(id);
                item.setFlow(flow);
                item.setTopicID(topicID);

                res.add(item);
            } while (cursor.moveToNext());
        cursor.close();
        return res;
    }

    /**
     * Pairs items by position, so both languages must yield the same rows in the same order, and
     * items2 needs at least as many entries as items1.
     */
    public List<Pair<Item, Item>> getItemPairs(Topic topic, String l1, String l2) {
        List<Pair<Item, Item>> res = new ArrayList<>();
        List<Item> items1 = getItems(topic, l1);
        List<Item> items2 = getItems(topic, l2);
        for (int i = 0; i < items1.size(); i++)
            res.add(new Pair<>(items1.get(i), items2.get(i)));
        return res;
    }

    /**
     * Unlike getItems, this reads both languages from the same row. Each pair therefore shares its
     * id, flow, topic and photos, and the ALT_PHOTO_LANGS swap is not applied.
     */
    public List<Pair<Item,Item>> search(String lang1, String lang2, List<Integer> ids){
        SQLiteDatabase db = getReadableDatabase();
        if (db == null)
            return Collections.emptyList();
        List<Pair<Item, Item>> res = new ArrayList<>();
        String[] columns = {lang1 + "_SE-TX", lang1 + "_SE-PN", lang1 + "_SE-AD",
                "Photo_File", "Photo_File2",
                "Item-ID", "Item_Flow_Index",
                lang2 + "_SE-TX", lang2 + "_SE-PN", lang2 + "_SE-AD",
                "Topic-ID"};
        List<String> escapedColumns = Collections2.transform(Arrays.asList(columns), new Function<String, String>() {
            @Override
            public String apply(String s) {
                return "`" + s + "`";
            }
        });
        // SortOrder orders by section, then topic, then item. With topic flow 3 and item flow 7:
        // section 99 gives 3007; a section id from 90 to 98 with section flow 2 gives 2003007; any
        // other section with flow 2 gives 20003007. The order holds while item flow stays below
        // 1000.
        escapedColumns.add("CASE WHEN `Section-ID`==99 THEN `Topic_Flow-Index` * 1000 + `Item_Flow_Index` " +
                "WHEN `Section-ID` >= 90 THEN `Section_Flow_Index` * 1000000 + `Topic_Flow-Index` * 1000 + `Item_Flow_Index` " +
                "ELSE `Section_Flow_Index` * 10000000 + `Topic_Flow-Index` * 1000 + `Item_Flow_Index` END AS SortOrder");
        // The ids are joined into the IN list, so [1, 4] becomes `Section-ID` IN (1,4).
        String whereIds = Collections2.join(ids, ",");
        String where = String.format("`Section-ID` IN (%s)", whereIds);
        Cursor cursor = db.query(true, getTable(), escapedColumns.toArray(new String[escapedColumns.size()]),
                where, null, null, null, "SortOrder", null);
        if (cursor.moveToFirst())
            do {
                String text1 = sanitize(cursor.getString(cursor.getColumnIndex(columns[0])));
                String pron1 = sanitize(cursor.getString(cursor.getColumnIndex(columns[1])));
                String audio1 = sanitize(cursor.getString(cursor.getColumnIndex(columns[2])));
                String photo1 = sanitize(cursor.getString(cursor.getColumnIndex(columns[3])));
                String photo2 = sanitize(cursor.getString(cursor.getColumnIndex(columns[4])));
                int id = cursor.getInt(cursor.getColumnIndex(columns[5]));
                int flow = cursor.getInt(cursor.getColumnIndex(columns[6]));
                String text2 = sanitize(cursor.getString(cursor.getColumnIndex(columns[7])));
                String pron2 = sanitize(cursor.getString(cursor.getColumnIndex(columns[8])));
                String audio2 = sanitize(cursor.getString(cursor.getColumnIndex(columns[9])));
                int topicID = cursor.getInt(cursor.getColumnIndex(columns[10]));
            Item item1 = new Item();
            item1.setText(text1);
            item1.setPhonetics(pron1);
            item1.setAudio(audio1);
            item1.setPhoto1(photo1);
            item1.setPhoto2(photo2);

            item1.setId(id);
            item1.setFlow(flow);
            item1.setTopicID(topicID);

            Item item2 = new Item();
            item2.setText(text2);
            item2.setPhonetics(pron2);
            item2.setAudio(audio2);
            item2.setPhoto1(photo1);
            item2.setPhoto2(photo2);

            item2.setId(id);
            item2.setFlow(flow);
            item2.setTopicID(topicID);


            res.add(new Pair<>(item1, item2));
        } while (cursor.moveToNext());
        cursor.close();
        return res;
    }

    /**
     * Counts the section's rows with COUNT(*) and returns 0 when the database cannot be opened.
     */
    public int getCount(Section section){
        int res = 0;
        SQLiteDatabase db = getReadableDatabase();
        if (db != null) {
            String sql = String.format("SELECT Count(*) FROM %s WHERE `Section-ID` = ?", getTable());
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(section.getId())});
            if (cursor.moveToFirst()) {
                res = cursor.getInt(0);
            }
            cursor.close();
        }
        return res;
    }
}
