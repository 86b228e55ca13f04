/*
 * Groups two small view holders for phrase rows. Source holds a phrase, its phonetics and a
 * draggable choice view. Target holds one text. Each keeps the root view it was built from and
 * fills its fields by injection.
 */
package biz.elririx.learnplaylanguages.ui;

import android.view.View;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;
import butterknife.InjectView;

import me.grantland.widget.AutofitTextView;

public class PhraseView {

    public static class Source {

        /**
         * Final root view, kept after injection so callers can reach the whole row.
         */
        public final View view;

        @InjectView(R.id.text_phrase)
        public AutofitTextView phrase;

        @InjectView(R.id.text_phonetic)
        public AutofitTextView phonetic;

        @InjectView(R.id.view_choice)
        public View draggable;

        /**
         * The root is stored before injection. After injection every annotated field refers to a
         * view under it.
         */
        public Source(View view) {
            this.view = view;
            ButterKnife.inject(this, view);
        }
    }

    public static class Target {
        public final View view;

        @InjectView(R.id.text)
        public AutofitTextView text;

        public Target(View view) {
            this.view = view;
            ButterKnife.inject(this, view);
        }
    }
}
