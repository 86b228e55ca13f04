/*
 * Persists one quiz deck per language and section as an entity, keeping per-item progress and
 * recently completed item ids as JSON strings. Both lists are parsed lazily on first access and
 * written back to their columns only in preSave. Changes made through update or
 * clearRecentlyCompleted therefore reach the stored columns only after preSave runs. update raises
 * an item in 25-point steps, and next picks the item to practise by state priority, switching to
 * round-robin by position once the deck counts as mastered.
 */
package biz.elririx.learnplaylanguages.db.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.droidparts.annotation.sql.Column;
import org.droidparts.model.Entity;

/**
 * Quiz progress
 * per-item progress is stored as JSON
 */
public class QuizProgress extends Entity {
    public static final int NEW_ITEMS_DECK_MAX_COUNT = 10;

    public static final int STATE_PENDING = 0;
    public static final int STATE_NEW = 1;
    public static final int STATE_ACTIVE = 2;
    public static final int STATE_EXCLUDE = 3;
    public static final int STATE_25 = 4;
    public static final int STATE_50 = 5;
    public static final int STATE_75 = 6;

    @Column
    public String lang;
    @Column
    public int sectionId;
    @Column
    public int position;
    @Column
    public boolean unlocked;
    @Column
    public String json;
    @Column
    public String jsonRecentlyCompleted;

    private List<Progress> progressList;
    private List<Integer> recentlyCompletedList;

    /**
     * Nothing in this class resets it once it is true, so from then on next keeps cycling through
     * positions.
     */
    Boolean isAllMastered = false;

    /**
     * Parses json once, then keeps returning the same list, so in-place edits are what preSave
     * serialises. A null or empty json yields an empty list.
     */
    public synchronized List<Progress> getProgressList() {
        if (progressList == null) {
            if (json == null || json.isEmpty()) {
                progressList = new ArrayList<Progress>();
            } else {
                Type type = new TypeToken<List<Progress>>() {}.getType();
                progressList = new Gson().fromJson(json, type);
            }
        }
        return progressList;
    }

    private synchronized List<Integer> getRecentlyCompletedList() {
        if (recentlyCompletedList == null) {
            if (jsonRecentlyCompleted == null || jsonRecentlyCompleted.isEmpty()) {
                recentlyCompletedList = new ArrayList<>();
            } else {
                Type type = new TypeToken<List<Integer>>() {}.getType();
                recentlyCompletedList = new Gson().fromJson(jsonRecentlyCompleted, type);
            }
        }
        return recentlyCompletedList;
    }

    /**
     * Maps stored item ids back to their Progress entries. An id with no entry in the progress
     * list adds a null element.
     */
    public List<Progress> getRecentlyCompleted() {
        List<Progress> result = new ArrayList<>();
        for (Integer i : getRecentlyCompletedList()) {
            Progress progress = getProgress(i);
            result.add(progress);
        }
        return result;
    }

    public synchronized void clearRecentlyCompleted() {
        getRecentlyCompletedList().clear();
    }

    public Progress getProgress(int itemId) {
        for (Progress p : getProgressList()) {
            if (p.itemId == itemId) {
                return p;
            }
        }
        return null;
    }

    /**
     * Only a correct answer for a known item changes anything: value rises by 25 and state follows
     * it. For example, 50 to 75 ends in STATE_75, and 75 to 100 ends in STATE_EXCLUDE and records
     * the id as recently completed. A wrong answer or an unknown id returns false and changes
     * nothing.
     */
    public boolean update(int itemId, boolean result) {
        Progress current = getProgress(itemId);
        if ((current != null) && result) {
                current.value += 25;
                if (current.value >= 25) {
                    current.state = STATE_25;
                }
                if (current.value ==  50) {
                    current.state = STATE_50;
                }
                if (current.value == 75) {
                    current.state = STATE_75;
                }
                if (current.value >= 100) {
                    getRecentlyCompletedList().add(itemId);
                    current.state = STATE_EXCLUDE;
                }
           return true;
        }

        return false;
    }

    /**
     * Next item to practise: new items first, then items at 25, 50 and 75 percent.
     * Once all items are mastered, cycles through the whole list by position; null for no items.
     */
    public Progress next() {
        List<Progress> list = getProgressList();
        // An empty list matches here too (zero items equals zero excluded), so it goes straight to
        // the cycling branch.
        if(list.size() == getCountForState(STATE_EXCLUDE)) {
            isAllMastered = true;
        }
        if (!isAllMastered) {
            // new items are most priority
            if (getCountForState(STATE_NEW) != 0) {
                for (Progress  progress : list) {
                    if (progress.state == STATE_NEW) {
                        return progress;
                    }
                }
            } else {
                //next most priority
                if (getCountForState(STATE_25)!=0) {
                    for(Progress progress : list) {
                        if(progress.state == STATE_25) {
                            return progress;
                        }
                    }
                } else {
                    if(getCountForState(STATE_50)!=0) {
                        for(Progress progress : list) {
                            if(progress.state == STATE_50) {
                                return progress;
                            }
                        }
                    }
                    else {
                        if(getCountForState(STATE_75)!=0) {
                            for(Progress progress : list) {
                                if(progress.state == STATE_75) {
                                    return progress;
                                }
                            }
                        }
                        else {
                            // Reached when no item is NEW or at 25, 50 or 75, for example when all
                            // are PENDING or ACTIVE. This call returns null, and later calls
                            // cycle.
                            isAllMastered = true;
                        }
                    }
                }
            }
            return null;
        } else {
            // Increments before reading, so cycling starts at the entry after the stored position
            // and wraps to 0. An empty list has no entry to give.
            position++;
            if(position >= list.size()) {
                position = 0;
            }
            return list.isEmpty() ? null : list.get(position);
        }
    }

    /**
     * True for an empty list; otherwise every entry must be STATE_EXCLUDE.
     */
    public boolean isCompleted() {
        for (Progress progress : getProgressList()) {
            if (!progress.isCompleted()) {
                return false;
            }
        }
        return true;
    }

    public int getCompletedCount() {
        int count = 0;
        for (Progress progress : getProgressList()) {
            if (progress.isCompleted()) {
                count ++;
            }
        }
        return count;
    }

    public int getTotalCount() {
        return getProgressList().size();
    }

    /**
     * Must run before saving so the JSON columns match the in-memory lists. A list that was never
     * loaded stays null, and its column keeps its stored text.
     */
    public void preSave() {
        if (getTotalCount() == getCountForState(STATE_EXCLUDE)) {
            isAllMastered = true;
        }
        if (progressList != null) {
            Type progressListGsonType = new TypeToken<List<Progress>>() {}.getType();
            json = new Gson().toJson(progressList, progressListGsonType);
        }
        if (recentlyCompletedList != null) {
            Type progressListGsonType = new TypeToken<List<Progress>>() {}.getType();
            jsonRecentlyCompleted = new Gson().toJson(recentlyCompletedList, progressListGsonType);
        }
    }

    /**
     * Scans the whole list on every call, so next may walk it several times per call.
     */
    private int getCountForState(int state) {
        int count = 0;
        for (Progress progress : getProgressList()) {
            if (progress.state == state) {
                count++;
            }
        }
        return count;
    }

    /**
     * One item's progress in the deck, serialised into json by Gson.
     */
    public static class Progress {
        @Expose
        public int itemId;

        @Expose
        public int topicId;

        @Expose
        public int state;

        @Expose
        public int value;

        @Expose
        public int skip;

        // in a row
        @Expose
        public int strike;

        public boolean isCompleted() {
            return state == STATE_EXCLUDE;
        }

        /**
         * Step number for the state: 0 for pending, new or active; 1 to 3 for the 25, 50 and 75
         * states; 4 for excluded.
         */
        public int getStateIndex() {
            return state == STATE_25 ? 1 : (state == STATE_50 ? 2 : (state == STATE_75 ? 3 : (state == STATE_EXCLUDE ? 4 : 0)));
        }

        /**
         * Derives state from value: 0 is new, up to 25 is STATE_25, up to 50 is STATE_50, up to 75
         * is STATE_75 and up to 100 is excluded, so 60 gives STATE_50. Negative values land in
         * STATE_25, and values above 100 keep the STATE_NEW set first.
         */
        public void setValue(int value) {
            state = STATE_NEW;
            this.value = value;
            if (value == 0) {
                state = STATE_NEW;
                return;
            }
            if (value <= 25) {
                state = STATE_25;
                return;
            }
            if (value <= 50) {
                state = STATE_50;
                return;
            }
            if (value <= 75) {
                state = STATE_75;
                return;
            }

            if (value <= 100) {
                state = STATE_EXCLUDE;
                return;
            }
        }
    }
}
