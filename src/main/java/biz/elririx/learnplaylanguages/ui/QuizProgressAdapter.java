/*
 * Shows a list of phrase pairs, each with a quiz progress bar and an icon that marks finished
 * phrases. The adapter gets two lists that match by position: the pairs and the progress values.
 * newView inflates a row and stores a Holder in its tag. bindView reads that Holder back to fill
 * the three texts, set the bar and choose the icon.
 */
package biz.elririx.learnplaylanguages.ui;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;
import biz.elririx.learnplaylanguages.db.model.Item;
import biz.elririx.learnplaylanguages.db.model.QuizProgress;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.List;

public class QuizProgressAdapter extends BindableListAdapter<Pair<Item, Item>> {

    public static class Holder {
        @InjectView(R.id.text1)
        TextView text1;
        @InjectView(R.id.text2)
        TextView text2;
        @InjectView(R.id.text3)
        TextView text3;
        @InjectView(R.id.icon)
        ImageView icon;
        @InjectView(R.id.progressbar)
        ProgressBar progressBar;

        public Holder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Read with the same index as the item list, so it needs at least as many entries as there are
     * items or bindView fails on get(i).
     */
    private List<QuizProgress.Progress> progress;

    public QuizProgressAdapter(List<Pair<Item, Item>> items, List<QuizProgress.Progress> progress) {
        super(items);
        this.progress = progress;
    }

    @Override
    public void bindView(Context context, View view, int i, Pair<Item, Item> item) {
        // The tag is always the Holder set in newView, so its views are not looked up again when a
        // row is recycled.
        Holder holder = (Holder) view.getTag();
        holder.text1.setText(item.first.getText());
        holder.text2.setText(item.first.getPhonetics());
        holder.text3.setText(item.second.getText());
        // A max of 100 treats each value as a percentage, e.g. 60 fills the bar to 60% and keeps
        // the regular icon, while 100 or more fills it and switches to the trophy.
        holder.progressBar.setMax(100);
        holder.progressBar.setProgress(progress.get(i).value);
        if(progress.get(i).value >= 100)
            holder.icon.setImageResource(R.drawable.award_trophy_word);
        else
            holder.icon.setImageResource(R.drawable.icon_section_quiz_progress);
    }

    @Override
    public View newView(Context context, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.view_sectionquiz_result_item, viewGroup, false);
        // Storing the Holder in the tag is what lets bindView skip the view lookups for every
        // recycled row.
        view.setTag(new Holder(view));
        return view;
    }

}
