/*
 * Keeps the user's per-language learning progress (topic progress, best shuffle times, learned
 * phrases) in memory and stores it as one JSON string under the "Key_Stats" setting. That string
 * maps each language code to an object with "TopicInfo" and "PhraseInfo", and may also carry
 * top-level "Favorites", "BalloonQuizProgress" and "DeckStates" entries. Mutators change the two
 * in-memory dictionaries and then call save(), which writes back only the current language's entry
 * and posts a ProgressUpdateEvent. syncWithParse() runs a background task that merges the locally
 * stored blob with the copy on the Parse user record, stores the merged result locally, reloads
 * the dictionaries and uploads the result again.
 */
package biz.elririx.learnplaylanguages.singleton;

import android.os.AsyncTask;
import android.util.Log;

import biz.elririx.learnplaylanguages.app.App;
import biz.elririx.learnplaylanguages.db.QuizProgressManager;
import biz.elririx.learnplaylanguages.db.model.Award;
import biz.elririx.learnplaylanguages.db.model.Section;
import biz.elririx.learnplaylanguages.db.model.Topic;
import biz.elririx.learnplaylanguages.events.ProgressUpdateEvent;

import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.droidparts.util.L;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressManager {

    /**
     * Lazily created shared instance; on creation it is loaded for the app's current foreign
     * language.
     */
    private static ProgressManager sInstance;
    private static final String TAG = ProgressManager.class.getSimpleName();
    /**
     * Set when the sync task starts its background work and cleared in onPostExecute;
     * syncWithParse checks it so that it does not start a second sync while one is running.
     */
    private boolean isSyncing = false;

    public static ProgressManager getInstance() {
        // Double-checked creation: the outer check skips the lock once the instance exists, and
        // the inner check stops two threads that both passed the outer check from creating two
        // instances.
        if (sInstance == null) {
            synchronized (ProgressManager.class) {
                if (sInstance == null) {
                    sInstance = new ProgressManager();
                    // Loading happens inside the lock, so the first caller gets dictionaries
                    // already filled for the current language.
                    sInstance.loadForLangCode(App.get().getForeignLang());
                }
            }
        }
        return sInstance;
    }

    /**
     * Topic id as a string mapped to an object that may hold "LearnProgress", "PlayProgress" and
     * "BestShuffleTime". The object is replaced whenever loadForLangCode runs.
     */
    private JSONObject topicsInfoDictionary = new JSONObject();
    /**
     * Phrase id as a string mapped to an object such as {"learned": true}; having an entry at all
     * is what marks a phrase as learned.
     */
    private JSONObject phrasesInfoDictionary = new JSONObject();

    /**
     * Replaces both dictionaries with the stored data for langCode. A language with no stored
     * entry, or with no "TopicInfo" or "PhraseInfo", gets empty dictionaries.
     */
    public void loadForLangCode(String langCode) {

        // Reset first so that the previous language's data does not carry over when the new
        // language has nothing stored.
        topicsInfoDictionary = new JSONObject();
        phrasesInfoDictionary = new JSONObject();

        try {
            String completeJSONString = Settings.getInstance().getStr("Key_Stats", null);
            if (completeJSONString == null) {
                // No stored stats yet is treated as an empty blob, so parsing succeeds and both
                // dictionaries stay empty.
                completeJSONString = "{}";
            }

            JSONObject completeJsonObject = new JSONObject(completeJSONString);

            if (!completeJsonObject.isNull(langCode)) {

                JSONObject langJSONObject = completeJsonObject.getJSONObject(langCode);

                if (!langJSONObject.isNull("TopicInfo")) {
                    topicsInfoDictionary = langJSONObject.getJSONObject("TopicInfo");
                }
                if (!langJSONObject.isNull("PhraseInfo")) {
                    phrasesInfoDictionary = langJSONObject.getJSONObject("PhraseInfo");
                }
            }
        } catch (Exception e) {
            // A parse failure is only logged; whatever was assigned before the failure stays in
            // place.
            L.e(e);
        }
    }

    /**
     * Merges remote stats into localStatDictionary in place, walking only the remote top-level
     * keys. A key missing locally takes the remote value as is. Otherwise the key picks the merge
     * rule: per-section maximum for "BalloonQuizProgress", timestamp comparison for "Favorites",
     * delegation to QuizProgressManager for "DeckStates", and topic/phrase merging for any other
     * key, which is treated as a language code. Local keys that are absent remotely are left
     * untouched.
     */
    private void syncToLocal(JSONObject localStatDictionary, JSONObject parseStatDictionary) throws Exception {

        // let's find what's missing and what's not in parse
        Iterator<?> keys = parseStatDictionary.keys();

        while (keys.hasNext()) {
            // Keys come from the remote object, so isNull on the remote side below is true only
            // for an explicit JSON null, and that case leaves the local value as it is.
            String parseLanguageKey = (String) keys.next();

            if (localStatDictionary.isNull(parseLanguageKey)) {
                // isNull is also true when the key is absent, so a key that exists only remotely,
                // or a local JSON null, takes the remote value.
                localStatDictionary.put(parseLanguageKey, parseStatDictionary.get(parseLanguageKey));
            } else if (!parseStatDictionary.isNull(parseLanguageKey)) {
                // we don't do nothing if this value is null in parse

                JSONObject localLangDictionary = localStatDictionary.getJSONObject(parseLanguageKey);
                // getJSONObject throws if either value is not an object; the exception leaves
                // syncToLocal and is caught by the sync task's inner catch.
                JSONObject parseLangDictionary = parseStatDictionary.getJSONObject(parseLanguageKey);

                if (parseLanguageKey.equals("BalloonQuizProgress")) {

                    JSONObject localBalloonQuizProgressDict = localLangDictionary;
                    JSONObject parseBalloonQuizProgressDict = parseLangDictionary;

                    Iterator<?> theKeys = parseBalloonQuizProgressDict.keys();

                    while (theKeys.hasNext()) {

                        String sectionKey = (String) theKeys.next();

                        if (localBalloonQuizProgressDict.isNull(sectionKey)) {
                            // A section that exists only remotely is copied over unchanged.
                            localBalloonQuizProgressDict.put(sectionKey, parseBalloonQuizProgressDict.get(sectionKey));
                        } else {

                            // Keeps the higher count per section. For example, local 3 and remote 5
                            // gives 5, while local 5 and remote 3 stays 5.
                            int localSectionCount = localBalloonQuizProgressDict.getInt(sectionKey);
                            int parseSectionCount = parseBalloonQuizProgressDict.getInt(sectionKey);

                            if (parseSectionCount > localSectionCount) { // if parse has better score
                                // update local
                                localBalloonQuizProgressDict.put(sectionKey, parseSectionCount);
                            }
                        }
                    }
                    // The local object was changed in place; putting it back keeps the key
                    // pointing at the merged object.
                    localStatDictionary.put(parseLanguageKey, localBalloonQuizProgressDict);
                } else if (parseLanguageKey.equals("Favorites")) {

                    JSONObject localFavoriteDictionary = localLangDictionary;
                    JSONObject parseFavoriteDictionary = parseLangDictionary;

                    Iterator<?> theKeys = parseFavoriteDictionary.keys();

                    while (theKeys.hasNext()) {

                        String phraseKey = (String) theKeys.next();

                        if (localFavoriteDictionary.isNull(phraseKey)) {
                            // A phrase that is a favorite only remotely is copied over, whatever
                            // its state.
                            localFavoriteDictionary.put(phraseKey, parseFavoriteDictionary.get(phraseKey));
                        } else {
                            JSONObject localPhraseDictionary = localFavoriteDictionary.getJSONObject(phraseKey);
                            JSONObject parsePhraseDictionary = parseFavoriteDictionary.getJSONObject(phraseKey);

                            boolean shouldReplaceFromParse = false;

                            // The branches are checked in order and the first match decides, so an
                            // entry carrying both dateAdded and dateDeleted is judged by the
                            // earliest branch that fits. When both sides are deleted, the remote
                            // record is taken without comparing times.
                            if (!localPhraseDictionary.isNull("dateDeleted") && !parsePhraseDictionary.isNull("dateDeleted")) {
                                shouldReplaceFromParse = true;
                            } else if (!localPhraseDictionary.isNull("dateAdded") && !parsePhraseDictionary.isNull("dateDeleted")) {

                                // Local add against remote delete: the newer event wins. For
                                // example, local dateAdded 100 and remote dateDeleted 150 take the
                                // remote deleted record, while local 200 against remote 150 keeps
                                // the local add.
                                double parsePhraseDeletedTime = parsePhraseDictionary.getDouble("dateDeleted");
                                double localPhraseAddedTime = localPhraseDictionary.getDouble("dateAdded");

                                if (localPhraseAddedTime < parsePhraseDeletedTime) {
                                    shouldReplaceFromParse = true;
                                }

                            } else if (!localPhraseDictionary.isNull("dateDeleted") && !parsePhraseDictionary.isNull("dateAdded")) {

                                // Local delete against remote add: the remote add is taken only if
                                // it happened after the local delete, for example local deleted
                                // 100 and remote added 120.
                                double parsePhraseAddedTime = parsePhraseDictionary.getDouble("dateAdded");
                                double localPhraseDeletedTime = localPhraseDictionary.getDouble("dateDeleted");

                                if (localPhraseDeletedTime < parsePhraseAddedTime) {
                                    shouldReplaceFromParse = true;
                                }

                            } else if (!localPhraseDictionary.isNull("dateAdded") && !parsePhraseDictionary.isNull("dateAdded")) {

                                // Both sides added: the record with the later dateAdded is kept.
                                // Equal times keep the local record.
                                double parsePhraseAddedTime = parsePhraseDictionary.getDouble("dateAdded");
                                double localPhraseAddedTime = localPhraseDictionary.getDouble("dateAdded");

                                if (localPhraseAddedTime < parsePhraseAddedTime) {
                                    shouldReplaceFromParse = true;
                                }
                                // else, in all other cases let's not do anything
                            }

                            if (shouldReplaceFromParse) {
                                localPhraseDictionary = parsePhraseDictionary;
                            }

                            // Writes back either the original local phrase object or the remote
                            // one that replaced it.
                            localFavoriteDictionary.put(phraseKey, localPhraseDictionary);
                        }
                    }
                    localStatDictionary.put(parseLanguageKey, localFavoriteDictionary);
                } else if (parseLanguageKey.equals("DeckStates")) {

                    JSONObject parseDeckStates = parseLangDictionary;

                    // The remote deck states go to QuizProgressManager, and the stored value
                    // becomes that manager's full serialised state, so the merge rule for decks is
                    // whatever updateFromJSONObject does.
                    QuizProgressManager.getInstance().updateFromJSONObject(parseDeckStates);

                    JSONObject localDeckStates = QuizProgressManager.getInstance().toJsonObject();

                    localStatDictionary.put(parseLanguageKey, localDeckStates);
                } else {

                    // topics

                    if (localLangDictionary.isNull("TopicInfo") && !parseLangDictionary.isNull("TopicInfo")) {
                        // A language with topics only remotely takes the remote TopicInfo whole.
                        localLangDictionary.put("TopicInfo", parseLangDictionary.get("TopicInfo"));
                    } else if (!localLangDictionary.isNull("TopicInfo") && !parseLangDictionary.isNull("TopicInfo")) {

                        JSONObject localTopicDictionary = localLangDictionary.getJSONObject("TopicInfo");
                        JSONObject parseTopicDictionary = parseLangDictionary.getJSONObject("TopicInfo");

                        Iterator<?> parseTopicIDKeys = parseTopicDictionary.keys();

                        while (parseTopicIDKeys.hasNext()) {

                            String parseTopicIDKey = (String) parseTopicIDKeys.next();

                            if (localTopicDictionary.isNull(parseTopicIDKey)) {
                                // A topic that exists only remotely is copied over with all of its
                                // fields.
                                localTopicDictionary.put(parseTopicIDKey, parseTopicDictionary.get(parseTopicIDKey));
                            } else {
                                // let's cherry pick the best progress from local and parse

                                JSONObject localTopicContentDictionary = localTopicDictionary.getJSONObject(parseTopicIDKey);
                                JSONObject parseTopicContentDictionary = parseTopicDictionary.getJSONObject(parseTopicIDKey);

                                // LearnProgress keeps the higher value, and a missing local value
                                // counts as lower. Integer.compareTo gives 1 only when the remote
                                // value is larger, so remote 2 against local 1 is taken and remote
                                // 1 against local 2 is not.
                                if ((!parseTopicContentDictionary.isNull("LearnProgress") && localTopicContentDictionary.isNull("LearnProgress")) ||
                                        (!parseTopicContentDictionary.isNull("LearnProgress") && !localTopicContentDictionary.isNull("LearnProgress") &&
                                                (Integer.valueOf(parseTopicContentDictionary.getInt("LearnProgress"))).compareTo(Integer.valueOf(localTopicContentDictionary.getInt("LearnProgress"))) == 1)) {

                                    localTopicContentDictionary.put("LearnProgress", parseTopicContentDictionary.get("LearnProgress"));
                                }

                                // PlayProgress follows the same rule, keeping the higher value;
                                // for example remote 5 against local 3 stores 5.
                                if ((!parseTopicContentDictionary.isNull("PlayProgress") && localTopicContentDictionary.isNull("PlayProgress")) ||
                                        (!parseTopicContentDictionary.isNull("PlayProgress") && !localTopicContentDictionary.isNull("PlayProgress") &&
                                                (Integer.valueOf(parseTopicContentDictionary.getInt("PlayProgress"))).compareTo(Integer.valueOf(localTopicContentDictionary.getInt("PlayProgress"))) == 1)) {

                                    localTopicContentDictionary.put("PlayProgress", parseTopicContentDictionary.get("PlayProgress"));
                                }

                                // BestShuffleTime keeps the lower value, since a shorter time is
                                // better; remote 12.5 against local 20.0 stores 12.5, and equal
                                // times leave local unchanged.
                                if ((!parseTopicContentDictionary.isNull("BestShuffleTime") && localTopicContentDictionary.isNull("BestShuffleTime")) ||
                                        (!parseTopicContentDictionary.isNull("BestShuffleTime") && !localTopicContentDictionary.isNull("BestShuffleTime") &&
                                                parseTopicContentDictionary.getDouble("BestShuffleTime") < localTopicContentDictionary.getDouble("BestShuffleTime"))) {

                                    localTopicContentDictionary.put("BestShuffleTime", parseTopicContentDictionary.get("BestShuffleTime"));
                                }

                                localTopicDictionary.put(parseTopicIDKey, localTopicContentDictionary);
                            }
                        }

                        localLangDictionary.put("TopicInfo", localTopicDictionary);
                    }

                    // phrases

                    if (localLangDictionary.isNull("PhraseInfo") && !parseLangDictionary.isNull("PhraseInfo")) {
                        // PhraseInfo only ever grows: missing local phrase entries are added from
                        // the remote side, and existing local entries are never overwritten.
                        localLangDictionary.put("PhraseInfo", parseLangDictionary.get("PhraseInfo"));
                    } else if (!localLangDictionary.isNull("PhraseInfo") && !parseLangDictionary.isNull("PhraseInfo")) {

                        JSONObject localPhraseDictionary = localLangDictionary.getJSONObject("PhraseInfo");
                        JSONObject parsePhraseDictionary = parseLangDictionary.getJSONObject("PhraseInfo");

                        Iterator<?> parsePhraseKeys = parsePhraseDictionary.keys();

                        while (parsePhraseKeys.hasNext()) {

                            String parsePhraseKey = (String) parsePhraseKeys.next();

                            if (localPhraseDictionary.isNull(parsePhraseKey)) {
                                localPhraseDictionary.put(parsePhraseKey, parsePhraseDictionary.get(parsePhraseKey));
                            }
                        }

                        localLangDictionary.put("PhraseInfo", localPhraseDictionary);
                    }

                    // The local language object was merged in place; putting it back keeps the
                    // top-level key pointing at it.
                    localStatDictionary.put(parseLanguageKey, localLangDictionary);
                }
            }
        }
    }

    /**
     * Starts a sync only when a Parse user is logged in, a foreign language is set and no sync is
     * already running. Otherwise the call does nothing and posts no event.
     */
    public void syncWithParse() {

        ParseUser currentUser = ParseUser.getCurrentUser();
        String foreignLanguage = App.get().getForeignLang();

        if (currentUser != null && foreignLanguage != null && !isSyncing) {
            new SyncParseTask().execute();
        }
    }

    /**
     * Runs the whole download, merge and upload on a background thread. The Boolean result reports
     * success but is not read by onPostExecute.
     */
    private class SyncParseTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            // Marks the sync as running from the worker thread; the flag is cleared again on the
            // main thread in onPostExecute.
            isSyncing = true;
            ParseUser currentUser = ParseUser.getCurrentUser();
            String foreignLanguage = App.get().getForeignLang();

            ParseQuery<ParseUser> query = ParseUser.getQuery();
            try {

                // Fetches a fresh copy of the user from the server so the merge uses the latest
                // remote data instead of the cached current user. This blocking call is allowed
                // because it runs in doInBackground.
                ParseUser updatedUserObject = query.get(currentUser.getObjectId());

                String completeJSONString = Settings.getInstance().getStr("Key_Stats", null);

                JSONObject localStatDictionary = new JSONObject();

                if (completeJSONString != null) {
                    localStatDictionary = new JSONObject(completeJSONString);
                }

                // Replaces the stored entry for the current language with the in-memory
                // dictionaries, so progress not yet saved is included in the merge.
                localStatDictionary.put(foreignLanguage, langStatsDict());

                // Favorites and balloon quiz progress live in Settings, not in this class, and are
                // added here so the same merge covers them.
                localStatDictionary.put("Favorites", Settings.getInstance().favoriteDictionary);

                localStatDictionary.put("BalloonQuizProgress", Settings.getInstance().balloonQuizDictionary);

                String syncString;
                // The remote stats are read from the "automatic_sync" string field first.
                if (updatedUserObject.get("automatic_sync") == null) {
                    syncString = null;
                } else {
                    syncString = updatedUserObject.get("automatic_sync").toString();
                }

                if (syncString == null || syncString.isEmpty()) {
                    // If that field is missing or empty, the "statFile" attachment is downloaded
                    // and decoded as UTF-8 instead. If both are absent, nothing is merged and the
                    // local data is uploaded as it is.
                    ParseFile statFile = (ParseFile) updatedUserObject.get("statFile");
                    if (statFile != null) {
                        byte[] bytes = statFile.getData();
                        syncString = new String(bytes, "UTF-8");
                    }
                }

                if (syncString != null && !syncString.isEmpty()) {

                    try {
                        JSONObject parseStatDictionary = new JSONObject(syncString);
                        // A malformed remote blob or a merge failure is only printed, and the sync
                        // goes on with whatever localStatDictionary holds by then.
                        syncToLocal(localStatDictionary, parseStatDictionary);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                completeJSONString = localStatDictionary.toString();
                // The merged result is persisted before the in-memory dictionaries are rebuilt
                // from it by the following loadForLangCode call.
                Settings.getInstance().setStr("Key_Stats", completeJSONString);

                String selectedLangCode = App.get().getForeignLang();
                // The language is read again here, so the dictionaries are reloaded for whatever
                // language is current when the merge finishes.
                loadForLangCode(selectedLangCode);

                // The merged favorites and balloon quiz data are pushed back into Settings and
                // persisted there under their own keys.
                Settings.getInstance().favoriteDictionary = localStatDictionary.getJSONObject("Favorites");
                Settings.getInstance().balloonQuizDictionary = localStatDictionary.getJSONObject("BalloonQuizProgress");

                Settings.getInstance().saveBalloonQuizScoreFromDictionary();
                Settings.getInstance().setStr("kFavoriteDictionary", Settings.getInstance().favoriteDictionary.toString());

                String updatedJSONString = localStatDictionary.toString();
                // The merged JSON is uploaded both as the "automatic_sync" string and as a new
                // "statFile", so either read path above finds the same data.
                updatedUserObject.put("automatic_sync", updatedJSONString);

                byte[] statFileData = updatedJSONString.getBytes();
                ParseFile updatedStatFile = new ParseFile(statFileData);
                updatedUserObject.put("statFile", updatedStatFile);
                // Blocking save; a network or server error here lands in the outer catch and the
                // task returns false.
                updatedUserObject.save();

                Log.v("ProgressManager", "Synced with Parse!");

            } catch (Exception e) {
                // Any failure from the fetch onward ends the task with false. Steps that already
                // ran, such as the local store, are not rolled back.
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Runs on the main thread whether the sync succeeded or failed, so listeners are
            // always notified and a new sync can start.
            isSyncing = false;
            EventBus.getDefault().post(new ProgressUpdateEvent());
        }
    }

    /**
     * Writes the current language's dictionaries into the stored blob while keeping other
     * languages and top-level keys as they are. The event is posted even when writing fails.
     */
    public void save() {

        try {

            String completeJSONString = Settings.getInstance().getStr("Key_Stats", null);
            if (completeJSONString == null) {
                completeJSONString = "{}";
            }

            JSONObject completeJsonObject = new JSONObject(completeJSONString);
            // Replaces the entire entry for the current language with a new object holding the two
            // dictionaries.
            completeJsonObject.put(App.get().getForeignLang(), langStatsDict());
            Settings.getInstance().setStr("Key_Stats", completeJsonObject.toString());
        } catch (Exception e) {
            L.e(e);
        }

        EventBus.getDefault().post(new ProgressUpdateEvent());
    }

    /**
     * Removes the stored stats of the current language only and reloads, which leaves both
     * dictionaries empty. Favorites, balloon quiz data and other languages stay in the blob.
     */
    public void reset() {

        String selectedLangCode = App.get().getForeignLang();

        try {

            String completeJSONString = Settings.getInstance().getStr("Key_Stats", null);
            if (completeJSONString == null) {
                completeJSONString = "{}";
            }

            JSONObject completeJsonObject = new JSONObject(completeJSONString);
            completeJsonObject.remove(selectedLangCode);
            Settings.getInstance().setStr("Key_Stats", completeJsonObject.toString());
        } catch (Exception e) {
            L.e(e);
        }

        // Reloading after the removal is what clears the in-memory dictionaries; without it they
        // would still hold the removed progress.
        loadForLangCode(selectedLangCode);
    }

    /**
     * Stores LearnProgress as 1 for partial and 2 for full learning, overwriting any earlier
     * value, so a call with true after a call with false stores 1. getAwards treats 2 as fully
     * learned.
     */
    public void topicLearnedPartially(int topicID, boolean partially) {

        int learnProgress = partially ? 1 : 2;

        try {
            addObjectToTopicID(learnProgress, "LearnProgress", topicID);
        } catch (Exception e) {
            L.e(e);
        }
        save();
    }

    /**
     * Returns the stored LearnProgress, or 0 when the topic has no entry or no such field.
     */
    public int topicLearnProgress(int topicID) {

        int progress = 0;

        try {
            String topicIDString = "" + topicID;

            if (!topicsInfoDictionary.isNull(topicIDString)) {

                JSONObject topicDictionary = topicsInfoDictionary.getJSONObject(topicIDString);

                if (!topicDictionary.isNull("LearnProgress")) {
                    progress = topicDictionary.getInt("LearnProgress");
                }
            }
        } catch (Exception e) {
            L.e(e);
        }

        return progress;
    }

    /**
     * Stores PlayProgress as 1, overwriting any higher value that topicPlayedInMode stored
     * earlier.
     */
    public void topicPlayed(int topicID) {

        try {
            addObjectToTopicID(1, "PlayProgress", topicID);
        } catch (Exception e) {
            L.e(e);
        }
        save();
    }

    /**
     * Stores playMode directly as PlayProgress. getAwards maps 1 to 5 to award levels, and
     * isSectionQuizUnlocked treats 5 as complete.
     */
    public void topicPlayedInMode(int topicID, int playMode) {
        try {
            addObjectToTopicID(playMode, "PlayProgress", topicID);
        } catch (Exception e) {
            L.e(e);
        }

        save();
    }

    /**
     * Returns the stored PlayProgress, or 0 when the topic has no entry or no such field.
     */
    public int topicPlayProgress(int topicID) {

        int playprogress = 0;

        try {
            String topicIDString = "" + topicID;

            if (!topicsInfoDictionary.isNull(topicIDString)) {

                JSONObject topicDictionary = topicsInfoDictionary.getJSONObject(topicIDString);

                if (!topicDictionary.isNull("PlayProgress")) {
                    playprogress = topicDictionary.getInt("PlayProgress");
                }
            }
        } catch (Exception e) {
            L.e(e);
        }

        return playprogress;
    }

    /**
     * Overwrites the stored BestShuffleTime with the given value and saves.
     */
    public void topicBestShuffleTime(int topicID, double bestShuffleTime) {

        try {
            addObjectToTopicID(bestShuffleTime, "BestShuffleTime", topicID);
        } catch (Exception e) {
            L.e(e);
        }
        save();
    }

    /**
     * Returns -1 when no time is stored, so callers can tell "never played" apart from any real
     * time.
     */
    public double getTopicBestShuffleTime(int topicID) {

        double time = -1;

        try {
            String topicIDString = "" + topicID;

            if (!topicsInfoDictionary.isNull(topicIDString)) {

                JSONObject topicDictionary = topicsInfoDictionary.getJSONObject(topicIDString);

                if (!topicDictionary.isNull("BestShuffleTime")) {
                    time = topicDictionary.getDouble("BestShuffleTime");
                }
            }
        } catch (Exception e) {
            L.e(e);
        }

        return time;
    }

    /**
     * Sums PlayProgress over all topics of the current language; topics with values 5 and 2 and
     * one topic without PlayProgress give 7. If reading fails partway, the sum so far is returned.
     */
    public int playedLevelsCount() {

        int sum = 0;

        try {
            Iterator<String> iterator = topicsInfoDictionary.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();

                JSONObject topicDictionary = topicsInfoDictionary.getJSONObject(key);

                if (!topicDictionary.isNull("PlayProgress")) {
                    sum += topicDictionary.getInt("PlayProgress");
                }
            }
        } catch (Exception e) {
            L.e(e);
        }

        return sum;
    }

    /**
     * Marks a phrase as learned by storing {"learned": true} under its id, then saves.
     */
    public void phraseLearned(int phraseID) {

        try {
            addObjectToPhraseID(true, "learned", phraseID);
        } catch (Exception e) {
            L.e(e);
        }
        save();
    }

    /**
     * Any non-null entry for the id counts as learned; the stored "learned" flag itself is not
     * read.
     */
    public boolean isPhraseLearned(int phraseID) {

        String phraseIDString = "" + phraseID;

        if (phrasesInfoDictionary == null) {
            phrasesInfoDictionary = new JSONObject();
        }

        // isNull is true for both a missing key and an explicit JSON null, and either case returns
        // false.
        return !(phrasesInfoDictionary.isNull(phraseIDString));
    }

    /**
     * Counts entries in the phrase dictionary, so every stored phrase id counts once, whatever its
     * content.
     */
    public int learnedPhraseCount() {
        return phrasesInfoDictionary.length();
    }

    /**
     * Gets or creates the topic's object, sets one field and puts it back, keeping the topic's
     * other fields. Only the in-memory dictionary changes; callers must call save() to store it.
     */
    public void addObjectToTopicID(int value, String key, int topicId) throws JSONException {

        String topicIDString = "" + topicId;

        JSONObject updatedTopicDictionary;

        if (topicsInfoDictionary.isNull(topicIDString)) {
            updatedTopicDictionary = new JSONObject();
        } else {
            updatedTopicDictionary = topicsInfoDictionary.getJSONObject(topicIDString);
        }

        updatedTopicDictionary.put(key, value);

        topicsInfoDictionary.put(topicIDString, updatedTopicDictionary);
    }

    /**
     * Same as the int overload, used for fractional values such as BestShuffleTime.
     */
    public void addObjectToTopicID(double value, String key, int topicId) throws JSONException {

        String topicIDString = "" + topicId;

        JSONObject updatedTopicDictionary;

        if (topicsInfoDictionary.isNull(topicIDString)) {
            updatedTopicDictionary = new JSONObject();
        } else {
            updatedTopicDictionary = topicsInfoDictionary.getJSONObject(topicIDString);
        }

        updatedTopicDictionary.put(key, value);

        topicsInfoDictionary.put(topicIDString, updatedTopicDictionary);
    }

    /**
     * Gets or creates the phrase's object and sets one boolean field. The change stays in memory
     * until save() is called.
     */
    public void addObjectToPhraseID(boolean learnBoolean, String key, int phraseId) throws JSONException {
        String phraseIdString = "" + phraseId;

        JSONObject updatedPhraseDictionary;

        if (phrasesInfoDictionary.isNull(phraseIdString)) {
            updatedPhraseDictionary = new JSONObject();
        } else {
            updatedPhraseDictionary = phrasesInfoDictionary.getJSONObject(phraseIdString);
        }

        updatedPhraseDictionary.put(key, learnBoolean);

        phrasesInfoDictionary.put(phraseIdString, updatedPhraseDictionary);
    }

    /**
     * Builds the per-language object stored under the language code in "Key_Stats", holding the
     * two dictionaries.
     */
    public JSONObject langStatsDict() throws JSONException {

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("PhraseInfo", phrasesInfoDictionary);
        jsonObject.put("TopicInfo", topicsInfoDictionary);

        return jsonObject;
    }

    /**
     * Counts awards over the topics of the current language. Every Award starts at 0, so the
     * increments below never read a missing entry.
     */
    public Map<Award, Integer> getAwards(String lang) {

        Map<Award, Integer> awards = new HashMap<>();

        for(Award award: Award.values()) {
            awards.put(award, 0);
        }

        try {

            Iterator<String> iterator = topicsInfoDictionary.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();

                JSONObject topicDictionary = topicsInfoDictionary.getJSONObject(key);

                if (!topicDictionary.isNull("LearnProgress")) {

                    int learnProgress = topicDictionary.getInt("LearnProgress");

                    // A fully learned topic (LearnProgress 2) earns LEANER only if it has no
                    // PlayProgress. The play branch below needs a PlayProgress, so each topic
                    // earns at most one award.
                    if (learnProgress == 2 && topicDictionary.isNull("PlayProgress")) {
                        awards.put(Award.LEANER, awards.get(Award.LEANER) + 1);
                    }
                }

                if (!topicDictionary.isNull("PlayProgress")) {

                    int playProgress = topicDictionary.getInt("PlayProgress");

                    // PlayProgress 5 gives GOLD, 3 or 4 gives SILVER, 2 gives BRONZE and 1 gives
                    // LEANER; 0, negative values and values above 5 give nothing. For example, a
                    // topic with LearnProgress 2 and PlayProgress 3 counts only toward SILVER.
                    if (playProgress == 5) {
                        awards.put(Award.GOLD, awards.get(Award.GOLD) + 1);
                    }
                    else if (playProgress >= 3) {
                        awards.put(Award.SILVER, awards.get(Award.SILVER) + 1);
                    }
                    else if (playProgress >= 2) {
                        awards.put(Award.BRONZE, awards.get(Award.BRONZE) + 1);
                    }
                    else if (playProgress == 1) {
                        awards.put(Award.LEANER, awards.get(Award.LEANER) + 1);
                    }

                }
            }

        } catch (Exception e) {
            // A malformed topic ends the count early, and the awards counted so far are returned.
            L.e(e);
        }

        return awards;
    }

    public void reset(String lang) {
    }

    /**
     * Unlocked only when every topic in the section has PlayProgress 5; one topic at 4 keeps it
     * locked. A section with no topics gives 0 == 0 and is unlocked.
     */
    public boolean isSectionQuizUnlocked(String lang, Section section) {

        int completedTopicsCount = 0;
        for(Topic topic: section.getTopics()) {
            // Reads progress through the shared instance, which reflects the currently loaded
            // language.
            if(getInstance().topicPlayProgress(topic.getId()) == 5) {
                completedTopicsCount++;
            }
        }

        if(completedTopicsCount == section.getTopics().size()) {
            return true;
        } else {
            return false;
        }
    }
}
