package biz.elririx.learnplaylanguages.app;

import android.view.View;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class PreferenceActivity$SettingsFragment$$ViewInjector<T extends biz.elririx.learnplaylanguages.app.PreferenceActivity.SettingsFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each findRequiredView fails if the fragment_preference layout lacks that id, so all
        // these ids must be present.
        view = finder.findRequiredView(source, R.id.text_app, "field 'appNameView'");
        target.appNameView = finder.castView(view, R.id.text_app, "field 'appNameView'");
        view = finder.findRequiredView(source, R.id.text_version, "field 'versionView'");
        target.versionView = finder.castView(view, R.id.text_version, "field 'versionView'");
        view = finder.findRequiredView(source, R.id.text_copyright, "field 'copyrightView'");
        target.copyrightView = finder.castView(view, R.id.text_copyright, "field 'copyrightView'");
        // The sync button is both stored and wired to syncWithCLoud, so its label and its action
        // are bound in one step.
        view = finder.findRequiredView(source, R.id.syncWithCloudButton, "field 'syncWithCloudButton' and method 'syncWithCLoud'");
        target.syncWithCloudButton = finder.castView(view, R.id.syncWithCloudButton, "field 'syncWithCloudButton'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.syncWithCLoud();
                    }
                });
        // The download button stays bound and clickable in code even though onViewCreated hides it
        // with GONE.
        view = finder.findRequiredView(source, R.id.downloadButton, "field 'downloadButton' and method 'goToDownloadActivity'");
        target.downloadButton = finder.castView(view, R.id.downloadButton, "field 'downloadButton'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.goToDownloadActivity();
                    }
                });
        // The switch and its label get fields but no listener here. The fragment attaches the
        // switch's click listener itself.
        view = finder.findRequiredView(source, R.id.autoSyncSwitch, "field 'switchButton'");
        target.switchButton = finder.castView(view, R.id.autoSyncSwitch, "field 'switchButton'");
        view = finder.findRequiredView(source, R.id.syncAutoTextView, "field 'syncAutoText'");
        target.syncAutoText = finder.castView(view, R.id.syncAutoTextView, "field 'syncAutoText'");
        // The logo image is looked up only for its listener, which triggers testTapped, so it has
        // no field to reset.
        view = finder.findRequiredView(source, R.id.image_logo_button, "method 'testTapped'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.testTapped();
                    }
                });
    }

    /**
     * SettingsFragment.onDestroyView calls this, so the fragment drops its view references once
     * its views are destroyed.
     */
    @Override public void reset(T target) {
        target.appNameView = null;
        target.versionView = null;
        target.copyrightView = null;
        target.syncWithCloudButton = null;
        target.downloadButton = null;
        target.switchButton = null;
        target.syncAutoText = null;
    }
}
