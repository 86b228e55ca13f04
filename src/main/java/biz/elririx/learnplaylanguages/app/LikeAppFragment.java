/*
 * Review prompt whose title, message and button labels come from App's localized strings. Both
 * buttons post a FinishDialogFragmentEvent on the default EventBus, and whichever subscriber
 * listens for it does the closing. The No button also stores setIsDoNotWantToReview(true) in
 * Settings before posting.
 */
package biz.elririx.learnplaylanguages.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import biz.elririx.learnplaylanguages.events.FinishDialogFragmentEvent;
import biz.elririx.learnplaylanguages.singleton.Settings;

import de.greenrobot.event.EventBus;

import org.droidparts.util.intent.IntentFactory;

/**
 * Asks for a review of the app. Yes opens its store page; No stops the question for good. Either
 * way the results dialog beneath closes too.
 */
public class LikeAppFragment extends DialogFragment {

    /**
     * The simple class name, for use as this dialog's tag in a FragmentManager.
     */
    public static final String TAG = LikeAppFragment.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        App app = App.get();
        return new AlertDialog.Builder(getActivity())
                .setTitle(app.getLocalizedString("ReviewPromptTitle"))
                .setMessage(app.getLocalizedString("ReviewPromptText"))
                .setPositiveButton(app.getLocalizedString("Yes"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The store page is found from the running package's own name through
                        // droidparts' IntentFactory, so no product id is written here.
                        startActivity(IntentFactory.PlayStore.getAppIntent(getActivity(), getActivity().getPackageName()));
                        EventBus.getDefault().post(new FinishDialogFragmentEvent());
                    }
                })
                .setNegativeButton(app.getLocalizedString("No"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the No path writes this flag; Yes leaves it as it was.
                        Settings.getInstance().setIsDoNotWantToReview(true);
                        EventBus.getDefault().post(new FinishDialogFragmentEvent());
                    }
                })
                .create();
    }
}
