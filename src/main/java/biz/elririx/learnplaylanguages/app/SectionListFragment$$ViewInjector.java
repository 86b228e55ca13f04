/*
 * Binds and unbinds SectionListFragment's expandableListView: inject looks up the required
 * R.id.list view in the source and casts it into the field, and reset nulls the field so the
 * fragment drops its view reference.
 */
package biz.elririx.learnplaylanguages.app;

import android.view.View;
import android.widget.ExpandableListView;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;

public class SectionListFragment$$ViewInjector<T extends biz.elririx.learnplaylanguages.app.SectionListFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'expandableListView'");
    target.expandableListView = finder.castView(view, R.id.list, "field 'expandableListView'");
  }

  @Override public void reset(T target) {
    target.expandableListView = null;
  }
}
