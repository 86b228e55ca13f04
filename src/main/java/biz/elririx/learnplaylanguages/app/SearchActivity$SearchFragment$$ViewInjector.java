/*
 * Binds the search fragment's view fields to the views with matching ids in the inflated layout.
 * It also routes taps on the language-switch button to switchBingLanguageTapped. inject must run
 * before the fragment touches any of these fields, and reset nulls them again so the fragment
 * stops holding on to views once they are released.
 */
package biz.elririx.learnplaylanguages.app;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SearchActivity$SearchFragment$$ViewInjector<T extends SearchActivity.SearchFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error naming the field when the layout lacks the id, so a
        // missing view fails at inject time rather than at first use.
        view = finder.findRequiredView(source, R.id.edit_search, "field 'searchView'");
        target.searchView = finder.castView(view, R.id.edit_search, "field 'searchView'");
        view = finder.findRequiredView(source, R.id.translatedTextView, "field 'translatedTextView'");
        target.translatedTextView = finder.castView(view, R.id.translatedTextView, "field 'translatedTextView'");
        view = finder.findRequiredView(source, R.id.sourceTextView, "field 'sourceTextView'");
        target.sourceTextView = finder.castView(view, R.id.sourceTextView, "field 'sourceTextView'");
        view = finder.findRequiredView(source, R.id.switchBingLanguageButton, "field 'switchLangButton' and method 'switchBingLanguageTapped'");
        target.switchLangButton = finder.castView(view, R.id.switchBingLanguageButton, "field 'switchLangButton'");
        // The listener goes on the same view just bound to switchLangButton, and debouncing
        // collapses rapid repeated taps so that one burst triggers one language switch.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                        View p0
                    ) {
                        target.switchBingLanguageTapped(
                            
                        );
                    }
                });
        view = finder.findRequiredView(source, R.id.translateFrameLayout, "field 'translateFrameLayout'");
        target.translateFrameLayout = finder.castView(view, R.id.translateFrameLayout, "field 'translateFrameLayout'");
    }

    /**
     * Clears exactly the fields set in inject, leaving the fragment's non-view state untouched.
     */
    @Override public void reset(T target) {
        target.searchView = null;
        target.translatedTextView = null;
        target.sourceTextView = null;
        target.switchLangButton = null;
        target.translateFrameLayout = null;
    }
}
