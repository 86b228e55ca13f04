/*
 * Shows a list of download rows, each a title and a progress bar, backed by a JSONArray of objects
 * with "title" and "progress" fields. updateDownloadJSONArray swaps in a whole new array and tells
 * the attached list to redraw. getCount, getItem and getView then read the current array by
 * position. Rows are recycled through a ViewHolder kept as each row view's tag.
 */
package biz.elririx.learnplaylanguages.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadListAdapter extends BaseAdapter {

    private Context context;

    /**
     * Stays null until the first update, and getCount treats that as an empty list.
     */
    private JSONArray downloadJSONArray;

    public DownloadListAdapter(Context context) {
        this.context = context;
    }

    public void updateDownloadJSONArray(JSONArray theJSONArray) {
    // e.g. {"progress":78, "title": "本土化资料"}
        downloadJSONArray = theJSONArray;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return downloadJSONArray != null ? downloadJSONArray.length() : 0;
    }

    @Override
    public Object getItem(int i) {

        // Starts as an empty object, so when the lookup throws a JSONException (for example, an
        // index outside the array) the caller gets an empty JSONObject instead of an exception.
        JSONObject downloadJSONObject = new JSONObject();
        try {
            downloadJSONObject = (JSONObject) downloadJSONArray.get(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return downloadJSONObject;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent drops the root layout's parameters. The next line
            // therefore sets full width and a fixed row height taken from resources.
            convertView = inflater.inflate(R.layout.item_download_list, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int)context.getResources().getDimension(R.dimen.download_adapter_height)));
            holder = new ViewHolder();
            holder.downloadProgressBar = (ProgressBar) convertView.findViewById(R.id.downloadProgressBar);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            JSONObject downloadJSONObject = (JSONObject) downloadJSONArray.get(i);
            holder.titleTextView.setText(downloadJSONObject.getString("title"));
            // A maximum of 100 makes progress a percentage: a progress of 78 fills 78 of 100 parts
            // of the bar.
            holder.downloadProgressBar.setMax(100);
            holder.downloadProgressBar.setProgress(downloadJSONObject.getInt("progress"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches the two child views, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView titleTextView;
        ProgressBar downloadProgressBar;
    }
}
