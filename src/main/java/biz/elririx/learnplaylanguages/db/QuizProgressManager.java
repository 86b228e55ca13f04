/*
 * Stores quiz progress for each language and section as QuizProgress entities, with an in-memory
 * LRU cache in front of the database. getOrCreate is the entry point: it checks the cache, then
 * the table, and otherwise seeds a new record with one progress entry per item of the section's
 * topics. Every update runs preSave before persisting. updateAndNotify and the bulk JSON import
 * post QuizProgressUpdateEvent for listeners. toJsonObject and updateFromJSONObject convert all
 * records to and from a nested language, section and deck structure.
 */
package biz.elririx.learnplaylanguages.db;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.LruCache;
import android.util.Pair;

import biz.elririx.learnplaylanguages.app.App;
import biz.elririx.learnplaylanguages.db.model.Item;
import biz.elririx.learnplaylanguages.db.model.QuizProgress;
import biz.elririx.learnplaylanguages.db.model.Section;
import biz.elririx.learnplaylanguages.db.model.Topic;
import biz.elririx.learnplaylanguages.events.QuizProgressUpdateEvent;
import biz.elririx.learnplaylanguages.events.SectionQuizUnlockedEvent;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;

import org.droidparts.persist.sql.EntityManager;
import org.droidparts.persist.sql.stmt.Is;
import org.droidparts.persist.sql.stmt.Select;
import org.json.JSONArray;
import org.json.JSONObject;

public class QuizProgressManager extends EntityManager<QuizProgress> {

    private static QuizProgressManager sInstance;
    /**
     * Holds up to 50 records keyed by key(lang, sectionId); reset clears all of it.
     */
    private LruCache<String, QuizProgress> cache = new LruCache<>(50);

    public QuizProgressManager(Context ctx) {
        super(QuizProgress.class, ctx);
    }

    public static QuizProgressManager getInstance() {
        if (sInstance == null) {
            synchronized (QuizProgressManager.class) {
                if (sInstance == null) sInstance = new QuizProgressManager(App.get());
            }
        }
        return sInstance;
    }

    public QuizProgress getOrCreate(String lang, Section section){
        QuizProgress p = cache.get(key(lang, section.getId()));
        if(p == null){
            p = get(lang, section);
            if (p == null) {
                p = new QuizProgress();
                p.lang = lang;
                p.sectionId = section.getId();
                ItemsDb itemsDb = ItemsDb.getInstance();
                for (Topic topic : section.getTopics()) {
                    // The seed items come from App's current foreign and base languages, not from
                    // the lang argument, and only the first item's id is kept.
                    List<Pair<Item, Item>> items = itemsDb.getItemPairs(topic, App.get().getForeignLang(), App.get().getBaseLang());
                    for (Pair<Item,Item> entry : items){
                        Item item = entry.first;
                        QuizProgress.Progress progress = new QuizProgress.Progress();
                        progress.itemId = item.getId();
                        progress.topicId = topic.getId();
                        progress.value = 0;
                        progress.state = QuizProgress.STATE_NEW;
                        p.getProgressList().add(progress);
                    }
                }
                // called for its side effect on the progress state
                p.getRecentlyCompleted();

                // Runs preSave before create, as update does, so new and updated records go
                // through the same step.
                p.preSave();
                create(p);
            }
            // The record is cached whether it was loaded or newly created, so later calls for the
            // same language and section return this same object.
            cache.put(key(lang, section.getId()), p);
        }
        return p;
    }

    /**
     * Persists the unlocked flag and notifies listeners, then posts the unlock event and shows a
     * localized confirmation dialog. ctx must be able to host a dialog.
     */
    public void unlock(String lang, Section section, Context ctx){
        QuizProgress p = getOrCreate(lang, section);
        p.unlocked = true;
        getInstance().updateAndNotify(p);

        EventBus.getDefault().post(new SectionQuizUnlockedEvent());

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                .setMessage(App.get().getLocalizedString("SectionQuiz_Message_UnLock"))
                .setPositiveButton(App.get().getLocalizedString("ButtonText_OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private QuizProgress get(String lang, Section section) {
        // Counts first and reads only when a row exists; otherwise it returns null.
        Select<QuizProgress> where = select().where("lang=? AND sectionId=?", lang, section.getId());
        return where.count() > 0 ? readFirst(where) : null;
    }

    public void updateAndNotify(QuizProgress p){
        update(p);
        EventBus.getDefault().post(new QuizProgressUpdateEvent());
    }

    @Override
    public boolean update(QuizProgress item) {
        item.preSave();
        return super.update(item);
    }

    public void reset(String lang){
        delete(readAll(select().where("lang", Is.EQUAL, lang)));
        cache.evictAll();
    }

    public int getCompletedCount(String lang, Section section){
        QuizProgress p = getOrCreate(lang, section);
        return p.getCompletedCount();
    }

    /**
     * Builds a cache key such as "fr_12" for language fr and section 12.
     */
    private String key(String lang, int sectionId){
        return  String.format("%s_%d", lang, sectionId);
    }

    /**
     * Produces {lang: {sectionId: {state, decks}}}, where decks holds five arrays. Each progress
     * entry goes into the array at its state index, with that index written as both CorrectAnswers
     * and Streak. An exception for one record is swallowed, and the loop moves on to the next.
     */
    public JSONObject toJsonObject() {
        JSONObject res = new JSONObject();
        for(QuizProgress p : readAll(select())){
            try{
                JSONObject l;
                if(res.has(p.lang)){
                    l = res.getJSONObject(p.lang);
                }else{
                    l = new JSONObject();
                    res.put(p.lang, l);
                }
                JSONObject s;
                if(l.has(String.valueOf(p.sectionId))){
                    s = l.getJSONObject(String.valueOf(p.sectionId));
                }else{
                    s = new JSONObject();
                    l.put(String.valueOf(p.sectionId), s);
                }
                s.put("state", p.isCompleted() ? 1 : 0);
                
                JSONArray decks = new JSONArray();
                for (int i = 0; i < 5; i++) decks.put(new JSONArray());

                List<QuizProgress.Progress> prgs = p.getProgressList();
                for(QuizProgress.Progress prg : prgs){
                    JSONObject d = new JSONObject();
                    d.put("ID", prg.itemId);
                    d.put("CorrectAnswers", prg.getStateIndex());
                    d.put("Streak", prg.getStateIndex());
                    ((JSONArray)decks.get(prg.getStateIndex())).put(d);
                }
                s.put("decks", decks);
            }catch (Exception ex){}
        }
        return res;
    }

    /**
     * Only raises values: CorrectAnswers times 25 replaces the stored value when it is larger, so
     * 3 correct answers lift 50 to 75 but leave 100 unchanged. Sections not found in
     * SectionAndTopicDb and item ids without progress are skipped. An exception skips the rest of
     * that language. One update event is posted after all languages are processed.
     */
    public void updateFromJSONObject(JSONObject src){
        Iterator<String> langsKeys = src.keys();
        while(langsKeys.hasNext()) {
            try {
                String lang = langsKeys.next();
                JSONObject langObject = src.getJSONObject(lang);
                Iterator<String> sectionKeys = langObject.keys();
                while(sectionKeys.hasNext()) {
                    String sectionIdString = sectionKeys.next();
                    int sectionId = Integer.parseInt(sectionIdString);
                    Section section = SectionAndTopicDb.getInstance().getSection(lang, sectionId);
                    if(section != null) {
                        QuizProgress p = getOrCreate(lang, section);
                        if(p != null) {
                            JSONObject sectionObject = langObject.getJSONObject(sectionIdString);
                            JSONArray decks = sectionObject.getJSONArray("decks");
                            for (int i = 0; i < decks.length(); i++) {
                                JSONArray deck = decks.getJSONArray(i);
                                for (int j = 0; j < deck.length(); j++){
                                    JSONObject item = deck.getJSONObject(j);
                                    int id = item.getInt("ID");
                                    int correctAnswers = item.getInt("CorrectAnswers");
                                    QuizProgress.Progress prg = p.getProgress(id);
                                    if(prg != null){
                                        if(prg.value < correctAnswers * 25){
                                            prg.setValue(correctAnswers * 25);
                                        }
                                    }
                                }
                            }

                            update(p);
                        }
                    }
                }
            }catch (Exception ex){}
        }
        EventBus.getDefault().post(new QuizProgressUpdateEvent());
    }
}
