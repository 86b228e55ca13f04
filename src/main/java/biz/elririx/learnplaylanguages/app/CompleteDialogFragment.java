/*
 * Shows the end-of-round dialog: a check or cross mark fades in, and for a successful round with
 * an award, frontView flips over to reveal the award image, with sounds chosen by success and
 * highestAward. onCreate reads the arguments, and onViewCreated binds and fills the views, then
 * starts the animation with interaction disabled; the animation's last listener enables it again.
 * A tap then either opens LikeAppFragment through showReviewDialogIfNeeded, which reads and
 * updates Settings and ProgressManager state, or dismisses. The fragment stays registered on the
 * default EventBus from onCreateView to onDestroyView, so a FinishDialogFragmentEvent can close
 * it, and onStop fires a one-shot dismiss listener.
 */
package biz.elririx.learnplaylanguages.app;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.Constants;
import biz.elririx.learnplaylanguages.R;
import biz.elririx.learnplaylanguages.db.model.Award;
import biz.elririx.learnplaylanguages.events.FinishDialogFragmentEvent;
import biz.elririx.learnplaylanguages.singleton.AnalyticsManager;
import biz.elririx.learnplaylanguages.singleton.ProgressManager;
import biz.elririx.learnplaylanguages.singleton.Settings;
import biz.elririx.learnplaylanguages.ui.AnimatorAdapter;
import biz.elririx.learnplaylanguages.utils.AudioUtils;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class CompleteDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * markView's background can be replaced by the "icon" argument; frontView is the face that is
     * flipped away to reveal awardView.
     */
    @InjectView(R.id.view_mark) View markView;
    @InjectView(R.id.view_front) View frontView;

    @InjectView(R.id.view_award) ImageView awardView;
    @InjectView(R.id.image_mark) ImageView markImageView;

    @InjectView(R.id.text_time) TextView timeView;

    /**
     * These values come from the fragment arguments in onCreate. Without arguments they keep Java
     * defaults: award null, success false, time null.
     */
    private Award award;
    private boolean success;
    private int iconResId;
    private String time;
    private boolean highestAward;
    /**
     * Limits this fragment instance to one review prompt. It is reset only in onCreate.
     */
    private boolean hasShownReviewDialog;
    private int currentSectionID;

    /**
     * Called at most once, because onStop clears it after the first call.
     */
    private OnDismissListener onDismissListener;

    interface OnDismissListener {
        void onDismiss();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // "first" holds an ordinal into Award.values(). The default 0 picks the first declared
            // constant, and an index outside the array throws ArrayIndexOutOfBoundsException.
            award = Award.values()[arguments.getInt("first", 0)];
            success = arguments.getBoolean("second", true);
            iconResId = arguments.getInt("icon", 0);
            time = arguments.getString("time", null);
            highestAward = arguments.getBoolean("highest_award", false);
            // A missing "section" reads as 0, which falls outside 91 to 99 and so takes the paid
            // thresholds.
            currentSectionID = arguments.getInt("section");
            hasShownReviewDialog = false;
        }
    }

    @Override public int getDialogWidth() {
        return getResources().getDimensionPixelSize(R.dimen.dialog_complete_width);
    }

    @Override public int getDialogHeight() {
        return getResources().getDimensionPixelSize(R.dimen.dialog_complete_height);
    }

    @Override public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requestNoTitle();
        View rootView = inflater.inflate(R.layout.fragment_complete_dialog, container, false);
        // The whole root view routes taps to onClick, so a tap anywhere on the dialog counts once
        // interaction is enabled.
        rootView.setClickable(true);
        rootView.setOnClickListener(this);
        // Paired with the unregister in onDestroyView, so events reach only a fragment that has a
        // view.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before any bound field is used below; until then, they are null.
        ButterKnife.inject(this, view);

        // Only these four values set the image. Any other value leaves whatever image the layout
        // gives awardView.
        if (award == Award.LEANER) {
            awardView.setImageResource(R.drawable.award_learner_128x128);
        } else if (award == Award.BRONZE) {
            awardView.setImageResource(R.drawable.award_bronze_128x128);
        } else if (award == Award.SILVER) {
            awardView.setImageResource(R.drawable.award_silver_128x128);
        } else if (award == Award.NONE) {
            // Resource id 0 clears the image.
            awardView.setImageResource(0);
        }

        if (success) {
            markImageView.setImageResource(R.drawable.icon_checkmark);
        } else {
            markImageView.setImageResource(R.drawable.icon_crossmark);
        }

        // The default 0 keeps the background from the layout.
        if (iconResId > 0) {
            markView.setBackgroundResource(iconResId);
        }

        // A null time leaves timeView with the visibility set in the layout.
        if (time != null) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(time);

            // Loading the asset font needs the activity's assets, so the step is skipped when the
            // fragment is detached.
            if (getActivity() != null) {
                Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DS-DIGI.TTF");
                timeView.setTypeface(tf);
            }
        }

        // Interaction is disabled before the animation starts, so taps during it are ignored.
        // showAward's listeners enable it again when the last animation in play ends.
        enableDialogInteraction(false);
        showAward();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(FinishDialogFragmentEvent event) {
        dismiss();
    }

    @Override public void onStart() {
        super.onStart();
    }

    /**
     * If the review prompt opens, this dialog stays up underneath. The next tap finds
     * hasShownReviewDialog set, gets false back, and dismisses.
     */
    @Override public void onClick(View v) {
        if (isInteractionEnabled) {
            boolean isShowingReview = showReviewDialogIfNeeded();

            if (!isShowingReview) {
                dismiss();
            }
        }
    }

    @Override public void onStop() {
        super.onStop();
        // Runs on any stop of the fragment, not only after dismiss. Clearing the listener means
        // only the first stop notifies.
        if (getOnDismissListener() != null) {
            getOnDismissListener().onDismiss();
            setOnDismissListener(null);
        }
    }

    /**
     * Returns true only when LikeAppFragment was shown. Thresholds are tried from 04 down to 01,
     * and the first one reached whose key is not yet marked wins. The key is the threshold name
     * plus the foreign language, so each threshold prompts at most once per language. Example:
     * msum is 12 and the thresholds are 30, 20, 10 and 5, none marked. 04 and 03 fail, 02 matches
     * and is marked, and a later qualifying completion can still reach 01. A prompt comes at most
     * once in hoursBetweenTrigger hours; a threshold chosen sooner is spent without one.
     */
    private boolean showReviewDialogIfNeeded() {
        boolean shown = false;

        Settings settings = Settings.getInstance();

        // Don't show review dialog if already say "No, thanks".
        if (settings.isDoNotWantToReview()) {
            shown = false;
        }
        // Don't show review dialog without an award or if already shown once.
        else if (award != Award.NONE && !hasShownReviewDialog) {
            // Both times are epoch milliseconds. The current one is kept so the same value can be
            // stored if a prompt is shown.
            long currTimeInMillis = System.currentTimeMillis();
            long lastReviewTimeInMillis = Settings.getInstance().getLastReviewTimeInMillis();

            final ProgressManager progressManager = ProgressManager.getInstance();
            Boolean canShowReview = false;
            // Integer division truncates to whole hours: a gap of 7,199,999 ms gives 1 hour and
            // 7,200,000 ms gives 2.
            int hoursSpendAfterLastReview = (int) ((currTimeInMillis - lastReviewTimeInMillis)/(1000L*3600));

            // The map is keyed by Award, with Integer counts for the current foreign language.
            // GOLD, SILVER and BRONZE must each be present, since unboxing a missing entry throws
            // NullPointerException.
            Map silvers = progressManager.getAwards(App.get().getForeignLang());
            // Only gold, silver and bronze awards count. For example, 3 gold + 5 silver + 4 bronze
            // gives msum 12.
            int msum = (Integer) silvers.get(Award.GOLD)+(Integer) silvers.get(Award.SILVER)+(Integer) silvers.get(Award.BRONZE);
            int sectionID = currentSectionID;
            boolean isFreeSection = false;
            // Sections 91 through 99 use the free thresholds and every other id uses the full
            // ones: 91 and 99 are free, while 90 and 100 are paid.
            if(sectionID>90)
            {
            	if(sectionID<=99)
            	{
            		// sections 91 to 99 are free
            		
            		isFreeSection = true;
            	}
            }
            if(!isFreeSection)
            {
	            if(!canShowReview) {
	            	// paid section
	            	
	            	String key = "fullReviewThreshold04"+App.get().getForeignLang();
	            	// The key is marked as soon as the threshold is chosen, before tracking. The
	            	// try/catch keeps an analytics failure from stopping the choice or reaching
	            	// the caller.
	            	if(msum>=Constants.getInstance().fullReviewThreshold04 && !Settings.getInstance().checkIsAlreadyShowReview(key)) {
	            		canShowReview = true;
	            		Settings.getInstance().setIsAlreadyShowReview(key, true);
	                    try {
	                    	final Map<String, String> analyticsParams = new HashMap<String, String>();
	                    	analyticsParams.put("foreign_lang", App.get().getForeignLang());
	                    	AnalyticsManager.getInstance().trackEvent("fullReviewThreshold04", analyticsParams);
	                    } catch (Exception e) {
	                    	e.printStackTrace();
	                    }
	            	}
	            }
	           
	            if(!canShowReview) {
	            	// paid section
	            	
	            	String key = "fullReviewThreshold03"+App.get().getForeignLang();
	            	if(msum>=Constants.getInstance().fullReviewThreshold03 && !Settings.getInstance().checkIsAlreadyShowReview(key)) {
	            		canShowReview = true;
	            		Settings.getInstance().setIsAlreadyShowReview(key, true);
	                    try {
	                    	final Map<String, String> analyticsParams = new HashMap<String, String>();
	                    	analyticsParams.put("foreign_lang", App.get().getForeignLang());
	                    	AnalyticsManager.getInstance().trackEvent("fullReviewThreshold03", analyticsParams);
	                    } catch (Exception e) {
	                    	e.printStackTrace();
	                    }
	            	}
	            }
	            
	            if(!canShowReview) {
	            	// paid section
	            	
	            	String key = "fullReviewThreshold02"+App.get().getForeignLang();
	            	if(msum>=Constants.getInstance().fullReviewThreshold02 && !Settings.getInstance().checkIsAlreadyShowReview(key)) {
	            		canShowReview = true;
	            		Settings.getInstance().setIsAlreadyShowReview(key, true);
	                    try {
	                    	final Map<String, String> analyticsParams = new HashMap<String, String>();
	                    	analyticsParams.put("foreign_lang", App.get().getForeignLang());
	                    	AnalyticsManager.getInstance().trackEvent("fullReviewThreshold02", analyticsParams);
	                    } catch (Exception e) {
	                    	e.printStackTrace();
	                    }
	            	}
	            }
	            
	            if(!canShowReview) {
	            	// paid section
	            	
	            	String key = "fullReviewThreshold01"+App.get().getForeignLang();
	            	if(msum>=Constants.getInstance().fullReviewThreshold01 && !Settings.getInstance().checkIsAlreadyShowReview(key)) {
	            		canShowReview = true;
	            		Settings.getInstance().setIsAlreadyShowReview(key, true);
	                    try {
	                    	final Map<String, String> analyticsParams = new HashMap<String, String>();
	                    	analyticsParams.put("foreign_lang", App.get().getForeignLang());
	                    	AnalyticsManager.getInstance().trackEvent("fullReviewThreshold01", analyticsParams);
	                    } catch (Exception e) {
	                    	e.printStackTrace();
	                    }
	            	}
	            }
            }
            else
            {
            	// free section
            	
            	String key = "freeReviewThreshold04"+App.get().getForeignLang();
            	// The free thresholds follow the same pattern as the paid ones. This first test
            	// needs no guard because nothing has been chosen yet.
            	if(msum>=Constants.getInstance().freeReviewThreshold04 && !Settings.getInstance().checkIsAlreadyShowReview(key)) {
            		canShowReview = true;
            		Settings.getInstance().setIsAlreadyShowReview(key, true);
                    try {
                    	final Map<String, String> analyticsParams = new HashMap<String, String>();
                    	analyticsParams.put("foreign_lang", App.get().getForeignLang());
                    	AnalyticsManager.getInstance().trackEvent("freeReviewThreshold04", analyticsParams);
                    } catch (Exception e) {
                    	e.printStackTrace();
                    }
            	}
	           
	            if(!canShowReview) {
	            	// free section
	            	
	            	String key3 = "freeReviewThreshold03"+App.get().getForeignLang();
	            	if(msum>=Constants.getInstance().freeReviewThreshold03 && !Settings.getInstance().checkIsAlreadyShowReview(key3)) {
	            		canShowReview = true;
	            		Settings.getInstance().setIsAlreadyShowReview(key3, true);
	                    try {
	                    	final Map<String, String> analyticsParams = new HashMap<String, String>();
	                    	analyticsParams.put("foreign_lang", App.get().getForeignLang());
	                    	AnalyticsManager.getInstance().trackEvent("freeReviewThreshold03", analyticsParams);
	                    } catch (Exception e) {
	                    	e.printStackTrace();
	                    }
	            	}
	            }
	            
	            if(!canShowReview) {
	            	// free section
	            	
	            	String key2 = "freeReviewThreshold02"+App.get().getForeignLang();
	            	if(msum>=Constants.getInstance().freeReviewThreshold02 && !Settings.getInstance().checkIsAlreadyShowReview(key2)) {
	            		canShowReview = true;
	            		Settings.getInstance().setIsAlreadyShowReview(key2, true);
	                    try {
	                    	final Map<String, String> analyticsParams = new HashMap<String, String>();
	                    	analyticsParams.put("foreign_lang", App.get().getForeignLang());
	                    	AnalyticsManager.getInstance().trackEvent("freeReviewThreshold02", analyticsParams);
	                    } catch (Exception e) {
	                    	e.printStackTrace();
	                    }
	            	}
	            }
	            
	            if(!canShowReview) {
	            	// free section
	            	
	            	String key1 = "freeReviewThreshold01"+App.get().getForeignLang();
	            	if(msum>=Constants.getInstance().freeReviewThreshold01 && !Settings.getInstance().checkIsAlreadyShowReview(key1)) {
	            		canShowReview = true;
	            		Settings.getInstance().setIsAlreadyShowReview(key1, true);
	                    try {
	                    	final Map<String, String> analyticsParams = new HashMap<String, String>();
	                    	analyticsParams.put("foreign_lang", App.get().getForeignLang());
	                    	AnalyticsManager.getInstance().trackEvent("freeReviewThreshold01", analyticsParams);
	                    } catch (Exception e) {
	                    	e.printStackTrace();
	                    }
	            	}
	            }
            }
            
            // Debug logging only; these lines do not affect the decision.
            Log.d("CanShowReview~~~~~~~~", canShowReview.toString());
            Log.d("hoursBetweenTrigger~~~~~~~~", String.valueOf(Constants.CONSTANTS.hoursBetweenTrigger));
            Log.d("freeReviewThreshold01~~~~~~~~", String.valueOf(Constants.getInstance().freeReviewThreshold01));
            Log.d("freeReviewThreshold02~~~~~~~~", String.valueOf(Constants.getInstance().freeReviewThreshold02));
            Log.d("freeReviewThreshold03~~~~~~~~", String.valueOf(Constants.getInstance().freeReviewThreshold03));
            Log.d("freeReviewThreshold04~~~~~~~~", String.valueOf(Constants.getInstance().freeReviewThreshold04));
            Log.d("getForeignLang~~~~~~~~", App.get().getForeignLang());
            
            // hasShownReviewDialog limits this fragment to one prompt, and hoursBetweenTrigger
            // sets the hours that must pass since the last one. The prompt time is stored too.
            if (canShowReview && hoursSpendAfterLastReview >= Constants.getInstance().hoursBetweenTrigger) {
                // The flag is set before showing, so a later tap on this dialog cannot open a
                // second prompt.
                hasShownReviewDialog = true;
                LikeAppFragment fragment = new LikeAppFragment();
                // The prompt goes to this dialog's own fragment manager and appears on top of the
                // still-open dialog.
                fragment.show(getFragmentManager(), LikeAppFragment.TAG);

                // The clock restarts only when a prompt is actually shown. A threshold spent
                // without a prompt leaves the last review time unchanged.
                Settings.getInstance().setLastReviewTimeInMillis(currTimeInMillis);

                shown = true;
            }
        }

        return shown;
    }

    public OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * Builds two animator sets: markSet starts here, and awardSet starts only from markSet's end
     * listener. With an award, the timeline is 100 ms delay + 400 ms fade, then 100 ms delay + 250
     * + 250 ms flip, about 1100 ms before interaction is enabled. Without an award, it is about
     * 500 ms.
     */
    private void showAward() {
        final AnimatorSet awardSet = new AnimatorSet();
        // The flip turns frontView edge-on at 90°, hides it, places awardView edge-on at -90°,
        // shows it, then turns it to 0°, so the two 250 ms halves read as one continuous turn.
        awardSet.playSequentially(
                ObjectAnimator.ofFloat(frontView, "rotationY", 90f).setDuration(250),
                ObjectAnimator.ofInt(frontView, "visibility", View.GONE).setDuration(0),
                ObjectAnimator.ofFloat(awardView, "rotationY", -90f).setDuration(0),
                ObjectAnimator.ofInt(awardView, "visibility", View.VISIBLE).setDuration(0),
                ObjectAnimator.ofFloat(awardView, "rotationY", 0f).setDuration(250)
        );
        // Plays the award sound if enabled and enables taps once the flip finishes.
        awardSet.addListener(new AnimatorAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                if (Settings.getInstance().isSoundEffectEnabled()) {
                    AudioUtils.getInstance().playEffect(AudioUtils.SoundEffect.Award);
                }
                enableDialogInteraction(true);
            }
        });
        // The delay counts from the moment markSet's end listener starts this set.
        awardSet.setStartDelay(100);

        AnimatorSet markSet = new AnimatorSet();
        // The mark is made visible and set to alpha 0 in zero-length steps, then fades to full
        // over 400 ms.
        markSet.playSequentially(
                ObjectAnimator.ofInt(markImageView, "visibility", View.VISIBLE).setDuration(0),
                ObjectAnimator.ofFloat(markImageView, "alpha", 0f).setDuration(0),
                ObjectAnimator.ofFloat(markImageView, "alpha", 1f).setDuration(400)
        );
        markSet.addListener(new AnimatorAdapter() {
            // The sound is picked when the fade starts: HighestAward or Complete for a success,
            // depending on highestAward, and TimeUp otherwise. Each is gated by the sound-effect
            // setting.
            @Override public void onAnimationStart(Animator animation) {
                if (success) {
                    if (highestAward) {
                        if (Settings.getInstance().isSoundEffectEnabled()) {
                            AudioUtils.getInstance().playEffect(AudioUtils.SoundEffect.HighestAward);
                        }
                    } else {
                        if (Settings.getInstance().isSoundEffectEnabled()) {
                            AudioUtils.getInstance().playEffect(AudioUtils.SoundEffect.Complete);
                        }
                    }
                } else {
                    if (Settings.getInstance().isSoundEffectEnabled()) {
                        AudioUtils.getInstance().playEffect(AudioUtils.SoundEffect.TimeUp);
                    }
                }
            }

            @Override public void onAnimationEnd(Animator animation) {
                // The flip runs only for a success with an award. Otherwise, interaction is
                // enabled right after the mark appears, since awardSet's listener will never run.
                if (success && award != Award.NONE) {
                    awardSet.start();
                } else {
                    enableDialogInteraction(true);
                }
            }
        });
        markSet.setStartDelay(100);
        markSet.start();
    }
}
