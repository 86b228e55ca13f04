/*
 * Splits BaseAdapter row handling so subclasses only create a row (newView) and fill it
 * (bindView). getView calls newView only when Android passes no view to reuse, and it calls
 * bindView for every row.
 */
package biz.elririx.learnplaylanguages.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a live list: rows are made by newView and filled by bindView.
 */
public abstract class BindableListAdapter<T> extends BaseAdapter {

    /**
     * The list is kept by reference, so changes made through getItems show up after
     * notifyDataSetChanged.
     */
    private final List<T> items;

    public BindableListAdapter(List<T> items) {
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        View view = convertView;
        if (view == null) {
            view = newView(context, LayoutInflater.from(context), parent);
        }
        // This also runs on reused views, so bindView must reset anything it set for an earlier
        // item.
        bindView(context, view, position, getItem(position));
        return view;
    }

    public abstract View newView(Context context, LayoutInflater inflater, ViewGroup parent);

    public abstract void bindView(Context context, View view, int position, T item);
}
