/*
 * Backs a searchable phrase list in which each row shows a phrase, its phonetics and its
 * translation, along with a favourite star and an optional user note. The full list is copied into
 * allItems once. The shown list from getItems() is rebuilt from that copy by the Filter (regex
 * match plus duplicate removal) and by setShowFavourites (favourites only). bindView reads
 * favourite state and notes from Settings and wires listeners that write back to Settings and call
 * notifyDataSetChanged so rows rebind. A row click plays the phrase audio, and a long click offers
 * to copy the row's texts.
 */
package biz.elririx.learnplaylanguages.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;
import biz.elririx.learnplaylanguages.app.App;
import biz.elririx.learnplaylanguages.db.model.Item;
import biz.elririx.learnplaylanguages.events.PhotoSelectedEvent;
import biz.elririx.learnplaylanguages.singleton.AnalyticsManager;
import biz.elririx.learnplaylanguages.singleton.Settings;
import biz.elririx.learnplaylanguages.utils.AudioUtils;
import biz.elririx.learnplaylanguages.utils.Collections2;
import biz.elririx.learnplaylanguages.utils.Predicate;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The adapter itself is the click and long-click listener of every row, and it finds a row's data
 * through the Holder stored in the row's tag.
 */
public class SearchAdapter extends BindableListAdapter<Pair<Item, Item>> implements Filterable,
        View.OnLongClickListener, View.OnClickListener {

    private static final String TAG = SearchAdapter.class.getSimpleName();
    /**
     * Holds every pair. Both the filter and setShowFavourites rebuild the shown list from this
     * copy, so pairs dropped by one search come back on the next.
     */
    private List<Pair<Item, Item>> allItems = new ArrayList<Pair<Item, Item>>();
    /**
     * When true, only favourited pairs are shown and rows expose the note controls.
     */
    private boolean showFavourites = false;

    public static class Holder {
        @InjectView(R.id.text1)
        TextView text1;
        @InjectView(R.id.text2)
        TextView text2;
        @InjectView(R.id.text3)
        TextView text3;
        @InjectView(R.id.noteTitleTextView)
        TextView noteTitleTextView;
        @InjectView(R.id.noteEditText)
        EditText noteEditText;

        @InjectView(R.id.star_ImageButton)
        ImageButton star_ImageButton;
        @InjectView(R.id.userNoteImageButton)
        ImageButton userNoteImageButton;
        @InjectView(R.id.trashImageButton)
        ImageButton trashImageButton;
        @InjectView(R.id.userNoteImageButton2)
        ImageButton userNoteImageButton2;

        @InjectView(R.id.noteFrameLayout)
        FrameLayout noteFrameLayout;
        @InjectView(R.id.topFrameLayout)
        FrameLayout topFrameLayout;

        /**
         * Row position at the last bind; onClick uses it to fetch the pair for the row that was
         * tapped.
         */
        int position;
        /**
         * Star state of this row, read from Settings on each bind and flipped on each star tap.
         */
        Boolean isChecked;

        public Holder(View view) {
            ButterKnife.inject(this, view);

        }
    }

    public SearchAdapter(List<Pair<Item, Item>> items) {
        super(items);
        // The entries are copied, so allItems stays complete even after the shown list is cleared
        // and refilled.
        allItems.addAll(items);
    }

    @Override
    public void bindView(final Context context, View view, int i, final Pair<Item, Item> item) {
        final Holder holder = (Holder) view.getTag();

        // Captured for the analytics events sent from the star listener.
        final int phraseID = item.first.getId();
        final String phraseName = item.first.getText();

        holder.text1.setText(item.first.getText());
        holder.text2.setText(item.first.getPhonetics());
        holder.text3.setText(item.second.getText());

        // underlined title of the user note
        String noteTitle = App.get().getLocalizedString("User_Note_Title");
        // The underline spans the whole title, from 0 to its length.
        SpannableString content = new SpannableString(noteTitle);
        content.setSpan(new UnderlineSpan(), 0, noteTitle.length(), 0);
        holder.noteTitleTextView.setText(content);

        if (isShowFavourites())
            holder.userNoteImageButton.setVisibility(View.VISIBLE);
        else
            holder.userNoteImageButton.setVisibility(View.INVISIBLE);

        // In favourites mode a row shows either the add-note button or the note frame. A null or
        // empty note shows the button. Any other note, including the saved placeholder text, shows
        // the editor.
        if (showFavourites) {
            // show user notes in the list
            if (Settings.getInstance().getUserNoteOfPhrase(item.first) == null
                    || Settings.getInstance().getUserNoteOfPhrase(item.first).equals("")) {
                // doesn't exist
                holder.noteFrameLayout.setVisibility(View.GONE);
                holder.userNoteImageButton.setVisibility(View.VISIBLE);
            } else {
                // a note exists
                holder.userNoteImageButton.setVisibility(View.INVISIBLE);
                holder.noteFrameLayout.setVisibility(View.VISIBLE);
                // Dropping focus keeps the rebound field out of edit mode until it is tapped. It
                // comes before the new text, so a recycled field's old listener saves the text
                // being edited under the phrase it was for.
                holder.noteEditText.clearFocus();
                holder.noteEditText.setText(Settings.getInstance().getUserNoteOfPhrase(item.first));
                // The placeholder that the add-note button saves is drawn small and grey (12sp,
                // darker_gray), while real note text is 14sp black.
                if (holder.noteEditText.getText().toString()
                        .equals(App.get().getLocalizedString("Tap_Here_To_Add_note"))) {
                    holder.noteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    holder.noteEditText.setTextColor(App.get().getResources()
                            .getColor(android.R.color.darker_gray));
                } else {
                    holder.noteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    holder.noteEditText.setTextColor(App.get().getResources()
                            .getColor(android.R.color.black));
                }
                // set notes on tap without selecting text
                holder.noteFrameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Gaining focus brings up the keyboard through the focus listener.
                        if (!holder.noteEditText.isFocused()) {
                            holder.noteEditText.requestFocus();
                            return;
                        }

                        // A tap on a field that already has focus toggles the keyboard instead.
                        InputMethodManager imm = (InputMethodManager) (context.getSystemService(
                                Context.INPUT_METHOD_SERVICE));
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                });
            }
        } else {
            // doesn't show user notes in the list
            holder.noteFrameLayout.setVisibility(View.GONE);
            holder.userNoteImageButton.setVisibility(View.INVISIBLE);
        }

        // Set on every bind, in both modes, so focus changes act on the pair this row shows now.
        holder.noteEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the field gains focus the placeholder is cleared, so typing starts from an
                // empty field in the editing style.
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) (context.getSystemService(
                            Context.INPUT_METHOD_SERVICE));
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    // prepare for Edit mode
                    if (holder.noteEditText.getText().toString()
                            .equals(App.get().getLocalizedString("Tap_Here_To_Add_note")))
                        holder.noteEditText.setText("");
                    holder.noteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    holder.noteEditText.setTextColor(App.get().getResources()
                            .getColor(android.R.color.black));
                } else {
                    // focus lost: save the note
                    Settings.getInstance().saveFavoritePhrase(item.first, holder.noteEditText.getText()
                            .toString());
                    // Leaving the field empty saves an empty note, so the next bind hides the
                    // frame and shows the add-note button again. Only placeholder text is restyled
                    // grey here; real text keeps the 14sp black style.
                    if (holder.noteEditText.getText().toString()
                            .equals(App.get().getLocalizedString("Tap_Here_To_Add_note"))) {
                        //prepare for nonEdit mode
                        holder.noteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        holder.noteEditText.setTextColor(App.get().getResources()
                                .getColor(android.R.color.darker_gray));
                    }
                }
            }
        });

        holder.userNoteImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving the placeholder as the note makes the note non-empty, so after the
                // refresh the row shows the note frame with grey placeholder text in place of this
                // button.
                Settings.getInstance().saveFavoritePhrase(item.first,
                        App.get().getLocalizedString("Tap_Here_To_Add_note"));
                notifyDataSetChanged();
            }
        });

        // The star listener goes on only when this tag is present; it then works on the captured
        // item.
        holder.star_ImageButton.setTag(item.first.getId());
        // onClick finds the pair through holder.position, which is set below for this bind.
        view.setOnClickListener(this);

        holder.position = i;
        // init for favorite stars
        if (Settings.getInstance().isItemFavorited(item.first)) {
            holder.isChecked = true;
            holder.star_ImageButton.setImageResource(R.drawable.icon_star_on);
        } else {
            holder.isChecked = false;
            holder.star_ImageButton.setImageResource(R.drawable.icon_star_off);
        }

        holder.star_ImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipped before the branch, so true means the user has just starred the phrase.
                holder.isChecked = !holder.isChecked;
                final Integer itemId = (Integer) holder.star_ImageButton.getTag();
                if (itemId != null) {
                    App.get().getForeignLang();
                    if (holder.isChecked) {
                        try {
                            Map<String, String> params = new HashMap<String, String>();
                            // Analytics errors are caught and printed, so they do not stop
                            // Settings from being updated.
                            params.put("phrase_id", ""+phraseID);
                            params.put("phrase_name", phraseName);
                            AnalyticsManager.getInstance().trackEvent("Favorites Phrase Added", params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //User Adds
                        Settings.getInstance().saveFavoritePhrase(item.first, "");
                    }
                    else {
                        try {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("phrase_id", ""+phraseID);
                            params.put("phrase_name", phraseName);
                            AnalyticsManager.getInstance().trackEvent("Favorites Phrase Removed", params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //User Removes
                        Settings.getInstance().removeFavoritePhrase(item.first);
                        // In favourites mode the shown list is rebuilt from allItems, so the
                        // phrase that was just unstarred drops out of the list.
                        if (isShowFavourites())
                            setShowFavourites(showFavourites);
                    }
                    // Rebinding redraws each star from Settings and updates the note controls to
                    // the new state.
                    notifyDataSetChanged();
                }
            }
        });

        view.setOnLongClickListener(this);

        holder.trashImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the note to an empty string, which hides the note frame on the next bind;
                // this is the same call the star makes when adding a favourite.
                Settings.getInstance().saveFavoritePhrase(item.first, "");
                notifyDataSetChanged();
            }
        });

        holder.userNoteImageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the typed text straight away instead of waiting for the field to lose
                // focus.
                Settings.getInstance().saveFavoritePhrase(item.first, holder.noteEditText.getText()
                        .toString());
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public View newView(Context context, LayoutInflater layoutInflater, ViewGroup viewGroup) {

        View root = layoutInflater.inflate(R.layout.view_search_list_item, viewGroup, false);
        if (root != null)
            root.setTag(new Holder(root));
        return root;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The query is compiled as a case-insensitive regular expression, so characters such
            // as . or * act as pattern syntax, e.g. "h.llo" matches "Hello".
            final Pattern pattern = Pattern.compile(constraint.toString(), Pattern.CASE_INSENSITIVE);
            final Collection<Pair<Item, Item>> filtered = Collections2
                    .filter(allItems, new Predicate<Pair<Item, Item>>() {
                        @Override
                        public boolean apply(Pair<Item, Item> input) {
                            // A pair matches when the pattern occurs anywhere in the phrase, its
                            // phonetics or its translation.
                            return pattern.matcher(input.first.getText()).find()
                                    || pattern.matcher(input.first.getPhonetics()).find()
                                    || pattern.matcher(input.second.getText()).find();
                        }
                    });

            // Keeps only the first pair for each phrase text, e.g. two matching pairs whose phrase
            // is "Hello" leave a single row.
            HashSet<String> stringHashSet = new HashSet<String>();
            Iterator<Pair<Item, Item>> iterator = filtered.iterator();
            while (iterator.hasNext()) {
                Pair<Item, Item> currentPair = iterator.next();
                if (stringHashSet.contains(currentPair.first.getText())) {
                    filtered.remove(currentPair);
                } else {
                    stringHashSet.add(currentPair.first.getText());
                }
            }

            FilterResults results = new FilterResults();
            results.count = filtered.size();
            results.values = filtered;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown list wholesale with the result of performFiltering.
            if (results.values != null) {
                synchronized (this) {
                    getItems().clear();
                    Collection<Pair<Item, Item>> filtered = (Collection<Pair<Item, Item>>) results.values;
                    // In favourites mode the search result is narrowed again, so a search only
                    // lists starred matches.
                    if (showFavourites) getItems().addAll(removeNotFavs(filtered));
                    else getItems().addAll(filtered);
                }
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Returns the pairs whose phrase Settings reports as favourited at the moment of the call.
     */
    private Collection<Pair<Item, Item>> removeNotFavs(Collection<Pair<Item, Item>> items) {
        return Collections2.filter(items,
                new Predicate<Pair<Item, Item>>() {
                    @Override
                    public boolean apply(Pair<Item, Item> input) {
                        return Settings.getInstance().isItemFavorited(input.first);
                    }
                });
    }

    public boolean isShowFavourites() {
        return showFavourites;
    }

    /**
     * The shown list is rebuilt from allItems rather than from the current search result, so any
     * active search is dropped, e.g. turning favourites off after a search shows every pair again.
     */
    public void setShowFavourites(boolean showFavourites) {
        this.showFavourites = showFavourites;
        if (showFavourites) {
            synchronized (this) {
                final Collection<Pair<Item, Item>> items = removeNotFavs(allItems);
                getItems().clear();
                getItems().addAll(items);
            }
        } else {
            synchronized (this) {
                getItems().clear();
                getItems().addAll(allItems);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean onLongClick(View view) {
        // The tag is the Holder set in newView, so the copy uses the texts shown in the pressed
        // row.
        final Holder holder = (Holder) view.getTag();
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
        popupMenu.getMenuInflater().inflate(R.menu.edit, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The clipboard text is the phrase, the phonetics and the translation on three
                // lines, whichever menu item was chosen.
                StringBuilder sb = new StringBuilder();
                sb.append(holder.text1.getText()).append('\n');
                sb.append(holder.text2.getText()).append('\n');
                sb.append(holder.text3.getText());
                ClipboardManager clipboard
                        = (ClipboardManager) holder.text1.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(sb.toString());
                return true;
            }
        });

        // Returning true consumes the long press, so the row's click listener does not also fire.
        return true;
    }

    @Override
    public void onClick(View view) {
        final Holder holder = (Holder) view.getTag();
        // Looks the pair up by the position recorded in bindView, which points into the shown list
        // as it stood at that bind.
        final Pair<Item, Item> item = getItem(holder.position);
        AudioUtils.getInstance().playAudio(item.first.getAudio());
        // In two-pane layouts the phrase's first photo is also posted as a PhotoSelectedEvent on
        // the default EventBus.
        if (App.get().isTwoPane())
            EventBus.getDefault().post(new PhotoSelectedEvent(item.first.getPhoto1()));
    }
}
