/*
 * Shows a dialog of play choices for one topic, unlocking buttons from the player's stored
 * progress, and launches the chosen mode. show packs the topic into the fragment arguments, and
 * onCreate reads it back. onViewCreated binds the views and asks ProgressManager for the topic's
 * progress, which decides which buttons are enabled. onStart ignores taps for half a second. Each
 * button handler then dismisses the dialog and either swaps a fragment into the detail pane on
 * tablets or starts an activity for result on phones.
 */
package biz.elririx.learnplaylanguages.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import biz.elririx.learnplaylanguages.R;
import biz.elririx.learnplaylanguages.db.model.Topic;
import biz.elririx.learnplaylanguages.events.StopLearnAnimationEvent;
import biz.elririx.learnplaylanguages.singleton.ProgressManager;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

public class PlayDialogFragment extends BaseDialogFragment {
    @InjectView(R.id.button_play) ImageButton playButton;
    @InjectView(R.id.button_timer) ImageButton timerButton;
    @InjectView(R.id.button_quiz) ImageButton quizButton;

    private Topic topic;
    private boolean isTablet;

    /**
     * The topic travels as a Serializable argument under the key "topic", which onCreate reads.
     * The fragment manager tags the dialog "play_dialog".
     */
    public static void show(final Topic topic, final FragmentManager fm) {
        final PlayDialogFragment dialog = new PlayDialogFragment();
        final Bundle args = new Bundle();
        args.putSerializable("topic", topic);
        dialog.setArguments(args);

        dialog.show(fm, "play_dialog");

    }

    /**
     * Maps a progress value to a button drawable; every branch overwrites the initial value. For
     * example, 0 or 1 gives the easy image, 2 gives easy-shuffle, and 3 or 4 gives timer. Any
     * other value, including negatives and 5 and above, falls to default and gives the learn
     * badge.
     */
    public static int getImageResource(final int playProgress) {
        int imageResource = R.drawable.button_playeasy;
        switch (playProgress) {
            case 0:
            case 1:
                imageResource = R.drawable.button_playeasy;
                break;
            case 2:
                imageResource = R.drawable.button_playeasyshuffle;
                break;
            case 3:
            case 4:
                imageResource = R.drawable.button_playtimer;
                break;
            default: // Learn
                imageResource = R.drawable.badge_learn;
        }
        return imageResource;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // show stores the topic under this key. If the key is absent, topic stays null.
        if (getArguments().containsKey("topic")) {
            topic = (Topic)getArguments().getSerializable("topic");
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Hide Title
        requestNoTitle();

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_play_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.inject(this, view);

        // This resource flag decides whether startPlayMode and onQuizButton replace a fragment in
        // place or start a separate activity.
        isTablet = getResources().getBoolean(R.bool.tablet);

        // Progress unlocks features in steps: 1 or more swaps the play icon to shuffle, 2 or more
        // enables timer, and 3 or more enables quiz. For example, progress 2 gives the shuffle
        // icon and an enabled timer, while quiz stays disabled.
        final int playProgress = ProgressManager.getInstance().topicPlayProgress(topic.getId());

        if (playProgress >= 1) {
            playButton.setImageResource(R.drawable.button_playeasyshuffle);
        }

        // Each button is disabled first and re-enabled only past its threshold. Opacity is raised
        // to 1.0 only when the button is unlocked, so locked buttons keep whatever alpha the
        // layout gives them.
        timerButton.setEnabled(false);
        if (playProgress >= 2) {
            timerButton.setEnabled(true);
            timerButton.setAlpha(1.0f);
        }
        quizButton.setEnabled(false);
        if (playProgress >= 3) {
            quizButton.setEnabled(true);
            quizButton.setAlpha(1.0f);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The button handlers all check isInteractionEnabled, so taps are ignored until this
        // runnable re-enables interaction 500 ms after every start. The Handler is created here on
        // the main thread, so the runnable also runs on the main thread.
        enableDialogInteraction(false);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                enableDialogInteraction(true);
            }
        }, 500);
        Log.d("Start Timer~~~~~`", "PlayDialogFragment~~~~~~~~~~`");
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The view fields are nulled here, once the view hierarchy is gone.
        ButterKnife.reset(this);
    }

    @Override
    public int getDialogWidth() {
        // The dialog's size comes from dimension resources in pixels, so it can differ per screen
        // configuration.
        return  getResources().getDimensionPixelSize(R.dimen.dialog_play_width);
    }

    @Override
    public int getDialogHeight() {
        return  getResources().getDimensionPixelSize(R.dimen.dialog_play_height);
    }

    @OnClick(R.id.button_play)
    public void onPlayButton() {
        // Only the play button posts StopLearnAnimationEvent on the default EventBus; the timer
        // and quiz paths do not.
        if (isInteractionEnabled) {
            EventBus.getDefault().post(new StopLearnAnimationEvent());
            dismiss();
            // The mode is sent as the ordinal of PlayActivity.Mode, so the receiver must map the
            // integer back with the same enum order.
            startPlayMode(PlayActivity.Mode.Play.ordinal());
        }
    }

    @OnClick(R.id.button_timer)
    public void onTimerButton() {
        if (isInteractionEnabled) {
            dismiss();
            startPlayMode(PlayActivity.Mode.Timer.ordinal());
        }
    }

    /**
     * On tablets the topic and mode go as arguments to a PlayFragment, which replaces the detail
     * container. On phones they go as extras to PlayActivity, started for result with request code
     * 2. The null checks skip the launch when the fragment has no manager or activity.
     */
    private void startPlayMode(int mode) {
        if (isTablet) {
            final Bundle arguments = new Bundle();
            arguments.putSerializable("topic", topic);
            arguments.putInt("mode", mode);
            final Fragment fragment = new PlayActivity.PlayFragment();
            fragment.setArguments(arguments);
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction()
                        .replace(R.id.section_detail_container, fragment)
                        .commit();
            }
        } else {
            final Intent intent = new Intent(getActivity(), PlayActivity.class);
            intent.putExtra("topic", topic);
            intent.putExtra("mode", mode);
            if (getActivity() != null) {
                getActivity().startActivityForResult(intent, 2);
            }
        }
    }

    /**
     * The quiz follows the same tablet/phone split but passes no mode and uses request code 3.
     */
    @OnClick(R.id.button_quiz)
    public void onQuizButton() {
        if (isInteractionEnabled) {
            dismiss();
            if (isTablet) {
                final Bundle arguments = new Bundle();
                arguments.putSerializable("topic", topic);
                final Fragment fragment = new QuizActivity.QuizFragment();
                fragment.setArguments(arguments);
                if (getFragmentManager() != null) {
                    getFragmentManager().beginTransaction()
                            .replace(R.id.section_detail_container, fragment)
                            .commit();
                }
            } else {
                final Intent intent = new Intent(getActivity(), QuizActivity.class);
                intent.putExtra("topic", topic);
                if (getActivity() != null) {
                    getActivity().startActivityForResult(intent, 3);
                }
            }
        }
    }

    @OnClick(R.id.button_close)
    public void onCloseButton() {
        // Closing only dismisses, with no launch, but it is still blocked during the 500 ms start
        // window.
        if (isInteractionEnabled) {
            dismiss();
        }
    }
}
