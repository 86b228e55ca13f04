/*
 * Lists every language except the current base language, with a header row at position 0 and one
 * row per language after it, so an adapter position is an item index plus one. Each row shows the
 * localized language name, optionally followed by a product name, plus an icon from ImageUtils and
 * an alternating gray background. When the row layout is a CheckedTextView, the row of the current
 * foreign language is checked.
 */
package biz.elririx.learnplaylanguages.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.Constants;
import biz.elririx.learnplaylanguages.R;
import biz.elririx.learnplaylanguages.app.App;
import biz.elririx.learnplaylanguages.utils.ImageUtils;

import java.util.List;

/**
 * Displays list of languages available for specified base language
 */
public class LanguageAdapter extends BaseAdapter {

    private final List<String> items;

    private int layout;

    /**
     * Index into items of the foreign language, captured once at construction. bindView compares
     * it with position - 1. It is -1 when the language is not in the list, which leaves every row
     * unchecked.
     */
    private int checked;

    /**
     * Set by newView from the type of the inflated row, so it only holds once a row has been
     * created.
     */
    private boolean checkable;

    private boolean isShowProduct;

    public LanguageAdapter(List<String> items, int layout, boolean isShowProduct) {
        this.items = items;
        this.layout = layout;
        this.checked = items.indexOf(App.get().getForeignLang());
        this.isShowProduct = isShowProduct;
    }

    public static LanguageAdapter create(Context context) {
        return create(android.R.layout.simple_list_item_checked);
    }

    public static LanguageAdapter create(int layout) {
        return create(layout, false);
    }

    public static LanguageAdapter create(int layout, boolean isShowProduct) {
        // The base language is read when the adapter is created; later changes need a new adapter.
        List<String> langs = Constants.getLanguagesExcept(App.get().getBaseLang());
        return new LanguageAdapter(langs, layout, isShowProduct);
    }

    public void bindView(Context context, View view, int position, String item) {
        TextView text = (TextView) view;

        // Set language name
        String name = App.get().getLocalizedString("Language_" + item);
        if (isShowProduct) {
            name += " " + App.get().getProductName(item);
        }
        text.setText(name);

        // Set icon
        int resId = ImageUtils.getLanguageDrawableResId(text, item);
        text.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);

        // Set striped background
        if (position % 2 == 0) {
            // Stripes follow adapter positions, so the first language row (position 1) gets the
            // lighter #cccccc.
            view.setBackgroundColor(Color.parseColor("#aaaaaa"));
        } else {
            view.setBackgroundColor(Color.parseColor("#cccccc"));
        }

        // Set checked state
        if (checkable) {
            ((CheckedTextView) text).setChecked(position - 1 == checked);
        }
    }

    public View newView(Context context, LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(layout, parent, false);
        TextView text = (TextView) view;
        text.setTextColor(context.getResources().getColor(R.color.black));
        // Every row comes from the same layout, so the type of one inflated view tells whether all
        // rows can be checked.
        checkable = text instanceof CheckedTextView;
        return view;
    }

    @Override
    public int getCount() {
        // A list of 5 languages reports 6 rows.
        return items.size() + 1;  // Plus one item for list header
    }

    @Override
    public String getItem(int position) {
        // Position 0 is the header and would ask for index -1, which List.get rejects, so call
        // this only for positions 1 and up.
        return items.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // The header's id is -1; each language row gets its item index.
        return position - 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        View view;
        // Each call inflates a fresh view and ignores convertView. The header is a separate layout
        // that shows a localized prompt.
        if (position == 0) {
            // Add list header
            view = LayoutInflater.from(context).inflate(R.layout.view_header_language, null);

            TextView scroll = (TextView) view.findViewById(R.id.text_scroll);
            scroll.setText(App.get().getLocalizedString("LaunchScreen_SelectLanguage1"));

        } else {
            // Handle usual view
            view = newView(context, LayoutInflater.from(context), parent);
            bindView(context, view, position, getItem(position));
        }

        return view;
    }
}
