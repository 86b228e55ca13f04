/*
 * Reads sections and their topics for one language from a bundled SQLite database, groups them
 * into Section objects and caches each language's list in memory. It then derives learn and play
 * progress from those lists. getSectionsForLang is the single loader, and getSection and the three
 * progress methods all go through it, so only the first call per language runs the query. The
 * progress methods skip sections that App reports as disabled, and they read per-item and
 * per-topic state from ItemsDb and ProgressManager.
 */
package biz.elririx.learnplaylanguages.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.LruCache;

import biz.elririx.learnplaylanguages.Constants;
import biz.elririx.learnplaylanguages.app.App;
import biz.elririx.learnplaylanguages.db.model.Item;
import biz.elririx.learnplaylanguages.db.model.Section;
import biz.elririx.learnplaylanguages.db.model.Topic;
import biz.elririx.learnplaylanguages.singleton.ProgressManager;
import biz.elririx.learnplaylanguages.utils.Collections2;
import biz.elririx.learnplaylanguages.utils.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SectionAndTopicDb extends BaseDbHelper {
	private static final String DATABASE_NAME = "le2_sections_topics.sqlite";
    private static SectionAndTopicDb sInstance;
    /**
     * Holds up to ten languages' section lists, keyed by language code. Callers get the cached
     * list object itself, so any change they make to it appears in later calls.
     */
    private LruCache<String, List<Section>> cache;

    /**
     * Lazily builds one shared instance on the application context. The second null check inside
     * the lock stops two threads that both saw null from each building one.
     */
    public static SectionAndTopicDb getInstance() {
        if (sInstance == null) {
            synchronized (SectionAndTopicDb.class) {
                if (sInstance == null) {
                    sInstance = new SectionAndTopicDb(App.get());
                }
            }
        }
        return sInstance;
    }

    /**
     * Linear search of the language's list; returns null when no section has that id.
     */
    public Section getSection(String lang, int sectionId) {
        List<Section> sections = getSectionsForLang(lang);
        for (Section s : sections) {
            if (s.getId() == sectionId) {
                return s;
            }
        }
        return null;
    }
	
    public List<Section> getSectionsForLang(String lang) {
        List<Section> sections = cache.get(lang);
        if (sections != null) {
            return sections;
        }
        boolean altPhoto = Constants.ALT_PHOTO_LANGS.contains(lang);
        sections = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Text columns are chosen by prefixing the language code, so the query needs those columns
        // to exist for this language.
        final String[] columns = {"Section-ID", "Section_Flow_Index", "Section_Icon",
                lang + "_Section_Text", "Topic-ID", "Topic_Flow-Index", "Topic_Image",
                "Topic_Image2", lang + "_Topic_Text"};
        // The names contain hyphens, so each is wrapped in backticks for the SQL. The raw names in
        // columns are still used for the cursor lookups below, because SQLite reports plain result
        // column names without the quotes.
        List<String> escapedCols = Collections2.transform(Arrays.asList(columns), new Function<String, String>() {
            @Override
            public String apply(String input) {
                return "`" + input + "`";
            }
        });

        // Distinct query with no filter and no ordering. Each row pairs one topic with its
        // section, so a section repeats on every row of its topics.
        Cursor c = db.query(true, getTable(), escapedCols.toArray(new String[]{}), null,
                null, null, null, null, null);
        if (c.moveToFirst()) {
            // The first row for a section builds its Section object; later rows only append topics
            // to it. Topics keep cursor order, and only the sections are sorted afterwards.
            HashMap<Integer, Section> sectionsById = new HashMap<>();
            while (!c.isAfterLast()) {
                int sectionId = c.getInt(c.getColumnIndex(columns[0]));
                int sectionFlowIndex = c.getInt(c.getColumnIndex(columns[1]));
                String sectionIcon = sanitize(c.getString(c.getColumnIndex(columns[2])));
                String sectionText = sanitize(c.getString(c.getColumnIndex(columns[3])));
                int topicId = c.getInt(c.getColumnIndex(columns[4]));
                int topicFlowIndex = c.getInt(c.getColumnIndex(columns[5]));
                String topicImage1 = sanitize(c.getString(c.getColumnIndex(columns[6])));
                String topicImage2 = sanitize(c.getString(c.getColumnIndex(columns[7])));
                String topicText = sanitize(c.getString(c.getColumnIndex(columns[8])));

                // Rows with section id 0 are skipped. moveToNext must run before continue, or the
                // loop would never advance.
                if (sectionId == 0) {
                    c.moveToNext();
                    continue;
                }

                if (!sectionsById.containsKey(sectionId)) {
                    Section category = new Section();
                    category.setId(sectionId);
                    category.setFlowIndex(sectionFlowIndex);
                    category.setIcon(sectionIcon);
                    category.setText(sectionText);
                    sectionsById.put(sectionId, category);
                    sections.add(category);
                }

                Topic topic = new Topic();
                topic.setId(topicId);
                topic.setFlowIndex(topicFlowIndex);
                // Swap image1 and image2 for languages using the alternative photos
                if (altPhoto) {
                    topic.setImage1(topicImage2);
                    topic.setImage2(topicImage1);
                } else {
                    topic.setImage1(topicImage1);
                    topic.setImage2(topicImage2);
                }
                topic.setText(topicText);
                topic.setSectionId(sectionId);
                Section category = sectionsById.get(sectionId);
                category.getTopics().add(topic);
                c.moveToNext();
            }
        }
        c.close();
        Collections.sort(sections, Section.sortOrdering);

        // An empty result is cached too, so a language with no rows is not queried again while it
        // stays in the cache.
        cache.put(lang, sections);
        return sections;
    }

    public SectionAndTopicDb(Context context) {
		super(context, DATABASE_NAME, null, 5);
        setForcedUpgrade(5);
        cache = new LruCache<>(10);
	}

    /**
     * Divides learned items in enabled sections by ItemsDb's per-section counts; for example, 30
     * of 120 gives 25. With nothing counted, 0/0 is NaN, and the int cast turns it into 0.
     */
    public int getLearnProgress(String language) {
        double phraseCount = 0;
        double learned = 0;
        List<Section> sections = SectionAndTopicDb.getInstance().getSectionsForLang(language);
        for (Section section : sections) {
            if (App.get().isSectionEnabled(language, section.getId())) {
                List<Topic> topics = section.getTopics();
                for (Topic topic : topics) {
                    List<Item> items = ItemsDb.getInstance().getItems(topic, language);
                    for (Item item : items) {
                        if (ProgressManager.getInstance().isPhraseLearned(item.getId())) {
                            learned++;
                        }
                    }
                }
                phraseCount = phraseCount + ItemsDb.getInstance().getCount(section);
            }
        }
        double result = (learned / phraseCount) * 100;
        return (int) result;
    }

    /**
     * Counts the topics in enabled sections whose play progress is at least 1. The result is not
     * scaled, so the maximum equals the topic count.
     */
    public int getPlayProgressScore(String language) {
        int score = 0;
        List<Section> sections = SectionAndTopicDb.getInstance().getSectionsForLang(language);
        for (Section section : sections) {
            if (App.get().isSectionEnabled(language, section.getId())) {
                List<Topic> topics = section.getTopics();
                for (Topic topic : topics) {
                    if (ProgressManager.getInstance().topicPlayProgress(topic.getId()) >= 1) {
                        score ++;
                    }
                }
            }
        }
        return score;
    }

    /**
     * @return progress percent for play games, 0 - 100
     */
    public int getPlayProgress(String language) {
        // Each topic is worth 5 points: two topics at 5 and 2 give 7 of 10, which is 70. With no
        // topics, 0/0 casts to 0.
        double totalPoints = 0;
        double collected = 0;
        List<Section> sections = SectionAndTopicDb.getInstance().getSectionsForLang(language);
        for (Section section : sections) {
            if (App.get().isSectionEnabled(language, section.getId())) {
                List<Topic> topics = section.getTopics();
                for (Topic topic : topics) {
                    collected += ProgressManager.getInstance().topicPlayProgress(topic.getId());
                    totalPoints += 5;
                }
            }
        }
        return (int) ((collected / totalPoints) * 100);
    }
}
