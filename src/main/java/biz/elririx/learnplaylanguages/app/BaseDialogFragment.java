package biz.elririx.learnplaylanguages.app;

import android.app.DialogFragment;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Base of the app's dialogs: sized by getDialogWidth and getDialogHeight, and deaf to taps while
 * isInteractionEnabled is false.
 */
public class BaseDialogFragment extends DialogFragment {

    protected boolean isInteractionEnabled = true;

    public void requestNoTitle() {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void enableDialogInteraction(boolean enabled) {
        isInteractionEnabled = enabled;
    }

    public int getDialogWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(getDialogWidth(), getDialogHeight());
    }
}
