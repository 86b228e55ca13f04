/*
 * Shows quiz rows, each with the first item's text and phonetics and a play button. The adapter is
 * the one click listener for every play button. bindView tags each button with its row's item, so
 * onClick knows which audio to play.
 */
package biz.elririx.learnplaylanguages.ui;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;
import biz.elririx.learnplaylanguages.db.model.Item;
import biz.elririx.learnplaylanguages.utils.AudioUtils;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.List;

/**
 * Display list of phrases with phonetics and a play button
 */
public class MultiChoiceQuizAdapter extends BindableListAdapter<Pair<Item, Item>> implements View.OnClickListener {

    public MultiChoiceQuizAdapter(List<Pair<Item, Item>> items) {
        super(items);
    }

    @Override
    public void bindView(Context context, View view, int position, Pair<Item, Item> item) {
        Item item1 = item.first;
        // The tag is the Holder set in newView, so no view lookup happens here. Only the first
        // item of the pair is read.
        Holder h = (Holder) view.getTag();
        h.text1View.setText(item1.getText());
        h.text2View.setText(item1.getPhonetics());

        // Rebinding a recycled row replaces the tag, so the button always plays the item now
        // shown.
        h.playButton.setOnClickListener(this);
        h.playButton.setTag(item1);
    }

    @Override
    public View newView(Context context, LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.view_list_quiz_multichoice, parent, false);
        view.setTag(new Holder(view));
        return view;
    }

    @Override
    public void onClick(View view) {
        // Views without a tag are ignored; a tagged play button plays its item's audio through the
        // shared AudioUtils instance.
        if (view.getTag() != null) {
            Item item1 = (Item) view.getTag();
            AudioUtils.getInstance().playAudio(item1.getAudio());
        }
    }

    /**
     * View holder
     * To avoid costly calls to findViewById() in a ListView
     */
    static class Holder {
        @InjectView(R.id.text1)
        TextView text1View;

        @InjectView(R.id.text2)
        TextView text2View;

        @InjectView(R.id.button_play)
        ImageButton playButton;

        Holder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
