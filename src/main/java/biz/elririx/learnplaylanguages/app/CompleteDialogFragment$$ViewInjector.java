/*
 * Binds five views from CompleteDialogFragment's inflated layout onto its package-visible fields
 * by resource id, casting the award, mark image and time views to their declared widget types.
 * ButterKnife calls inject after inflation and reset when the view is torn down. The quoted field
 * names appear in ButterKnife's error if a required view is missing.
 */
package biz.elririx.learnplaylanguages.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;

public class CompleteDialogFragment$$ViewInjector<T extends biz.elririx.learnplaylanguages.app.CompleteDialogFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.view_mark, "field 'markView'");
        target.markView = view;
        view = finder.findRequiredView(source, R.id.view_front, "field 'frontView'");
        target.frontView = view;
        view = finder.findRequiredView(source, R.id.view_award, "field 'awardView'");
        target.awardView = finder.castView(view, R.id.view_award, "field 'awardView'");
        view = finder.findRequiredView(source, R.id.image_mark, "field 'markImageView'");
        target.markImageView = finder.castView(view, R.id.image_mark, "field 'markImageView'");
        view = finder.findRequiredView(source, R.id.text_time, "field 'timeView'");
        target.timeView = finder.castView(view, R.id.text_time, "field 'timeView'");
    }

    /**
     * Nulling every bound field lets the fragment drop its old view hierarchy between view
     * creations.
     */
    @Override public void reset(T target) {
        target.markView = null;
        target.frontView = null;
        target.awardView = null;
        target.markImageView = null;
        target.timeView = null;
    }
}
