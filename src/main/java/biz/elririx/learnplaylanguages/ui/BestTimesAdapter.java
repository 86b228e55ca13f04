/*
 * Fills each row of the best-times list from a (topic, string) pair. The topic's text and the
 * pair's string go into the first two labels. The best shuffle time and the award image come from
 * ProgressManager, looked up by the topic id. newView inflates a row and stores a Holder as its
 * tag, and bindView reads that tag back, so every row must come from newView before it is bound.
 */
package biz.elririx.learnplaylanguages.ui;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;
import biz.elririx.learnplaylanguages.db.model.Topic;
import biz.elririx.learnplaylanguages.singleton.ProgressManager;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.List;

/**
 * Shows Best Times list
 */
public class BestTimesAdapter extends BindableListAdapter<Pair<Topic, String>> {

    public BestTimesAdapter(List<Pair<Topic, String>> items) {
        super(items);
    }

    @Override
    public void bindView(Context context, View view, int position, Pair<Topic, String> item) {
        // The tag holds views that were injected once in newView, so binding does no view lookups.
        Holder h = (Holder) view.getTag();
        h.text1.setText(item.first.getText());
        h.text2.setText(item.second);

        double bestShuffleTime = ProgressManager.getInstance().getTopicBestShuffleTime(
                item.first.getId());
        int topicLearnProgress = ProgressManager.getInstance().topicLearnProgress(
                item.first.getId());
        int topicPlayProgress = ProgressManager.getInstance().topicPlayProgress(
                item.first.getId());

        // Set best time
        if (bestShuffleTime > -1) {
            // Only non-negative times reach here; -1 or anything lower shows "--". Seconds are
            // truncated to whole seconds, so under a minute 42.7 gives "00:42".
            if (bestShuffleTime < 60) {
                String bt = String.format("00:%02d", (int) bestShuffleTime);
                h.text3.setText(bt);

            } else if (bestShuffleTime < 600) {
                // The cast binds before the division, so this is integer arithmetic. Minutes are
                // unpadded in the format, so the zero is written by hand: 75.4 becomes 75, giving
                // "01:15".
                String bt = String.format("0%d:%02d", (int) bestShuffleTime / 60,
                        (int) bestShuffleTime % 60);
                h.text3.setText(bt);

            } else {
                // From ten minutes up the minutes print as they are, so 754 gives "12:34" and 6000
                // gives "100:00".
                String bt = String.format("%d:%02d", (int) bestShuffleTime / 60,
                        (int) bestShuffleTime % 60);
                h.text3.setText(bt);
            }
        } else {
            h.text3.setText("--");
        }

        // Set award image
        if (topicLearnProgress == 0) {
            // Because this test runs first, a topic with no learn progress shows no award even if
            // its play progress is high.
            h.image.setImageDrawable(null);

        } else if (topicPlayProgress >= 5) {
            // Thresholds are tested highest first, so each play progress value picks one medal: 5
            // or more is gold, 3 or 4 is silver, 2 is bronze.
            h.image.setImageResource(R.drawable.award_gold_64x64);

        } else if (topicPlayProgress >= 3) {
            h.image.setImageResource(R.drawable.award_silver_64x64);

        } else if (topicPlayProgress >= 2) {
            h.image.setImageResource(R.drawable.award_bronze_64x64);

        } else if (topicLearnProgress >= 2) {
            // Reached only with play progress below 2; a learn progress of 2 or more then earns
            // the learner badge.
            h.image.setImageResource(R.drawable.award_learner_64x64);

        } else {
            // A partly learned topic with no play award shows no image either.
            h.image.setImageDrawable(null);
        }
    }

    @Override
    public View newView(Context context, LayoutInflater inflater, ViewGroup parent) {
        // Inflated without attaching, so the list adds the row itself. The Holder stored as the
        // tag is what bindView later casts back.
        View view = inflater.inflate(R.layout.view_list_best_times, parent, false);
        view.setTag(new Holder(view));
        return view;
    }

    /**
     * View holder
     * To avoid costly calls to findViewById() in a ListView
     */
    public static class Holder {
        @InjectView(R.id.text1)
        TextView text1;

        @InjectView(R.id.text2)
        TextView text2;

        @InjectView(R.id.text3)
        TextView text3;

        @InjectView(R.id.image)
        ImageView image;

        public Holder(View view) {
            // Fills the four annotated fields from the row's views; a missing id fails here rather
            // than at bind time.
            ButterKnife.inject(this, view);
        }
    }
}
