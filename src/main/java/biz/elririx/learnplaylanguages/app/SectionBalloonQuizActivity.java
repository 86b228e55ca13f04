/*
 * Runs a timed listening quiz for one section: up to five balloons show item texts, the audio of
 * one item plays, and the player taps the balloon whose text matches it. The activity only hosts
 * the fragment, passing the section from its intent. onViewCreated loads the items and starts a
 * 100-second countdown. After the first layout, a round is filled and an ObjectAnimator lifts the
 * balloon area. itemLabelTapped removes correct items and starts the next round once one is
 * cleared. Emptying itemArray wins; the rise ending or the countdown reaching zero loses, and each
 * ending stores the score and logs analytics.
 */
package biz.elririx.learnplaylanguages.app;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;
import biz.elririx.learnplaylanguages.db.ItemsDb;
import biz.elririx.learnplaylanguages.db.model.Item;
import biz.elririx.learnplaylanguages.db.model.QuizProgress;
import biz.elririx.learnplaylanguages.db.model.Section;
import biz.elririx.learnplaylanguages.db.model.Topic;
import biz.elririx.learnplaylanguages.events.BalloonActivityCloseEvent;
import biz.elririx.learnplaylanguages.events.BalloonQuizBackEvent;
import biz.elririx.learnplaylanguages.events.SectionQuizProgressUpdated;
import biz.elririx.learnplaylanguages.singleton.AnalyticsManager;
import biz.elririx.learnplaylanguages.singleton.Settings;
import biz.elririx.learnplaylanguages.utils.AudioUtils;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SectionBalloonQuizActivity extends BaseActivity {

    /**
     * Holds all quiz state. Its ButterKnife fields are valid only between onCreateView and
     * onDestroyView, where ButterKnife.reset clears them.
     */
    public static class SectionBalloonQuizFragment extends Fragment {

        @InjectView(R.id.winTopBackButton)
        ImageButton backButton;

        @InjectView(R.id.movingView)
        LinearLayout movingView;

        @InjectView(R.id.frameLayout)
        RelativeLayout frameLayout;

        @InjectView(R.id.timeProgressBar)
        ProgressBar timeProgressBar;

        @InjectView(R.id.winLinearLayout)
        LinearLayout winLinearLayout;
        @InjectView(R.id.winResultTextView)
        TextView winResultTextView;

        @InjectView(R.id.failLinearLayout)
        LinearLayout failLinearLayout;

        @InjectView(R.id.failResultTextView)
        TextView failResultTextView;

        @InjectView(R.id.winFrameLayout)
        FrameLayout winFrameLayout;

        @InjectView(R.id.failFrameLayout)
        FrameLayout failFrameLayout;

        @InjectView(R.id.mainLinearLayout)
        LinearLayout mainLinearLayout;

        @InjectView(R.id.winBackButton)
        ImageButton winBackButton;

        @InjectView(R.id.failTopBackButton)
        ImageButton failBackButton;

        @InjectView(R.id.balloon0ImageView)
        ImageView balloon0ImageView;

        @InjectView(R.id.balloon1ImageView)
        ImageView balloon1ImageView;


        @InjectView(R.id.balloon2ImageView)
        ImageView balloon2ImageView;

        @InjectView(R.id.balloon3ImageView)
        ImageView balloon3ImageView;

        @InjectView(R.id.balloon4ImageView)
        ImageView balloon4ImageView;

        @InjectView(R.id.balloon0TextView)
        TextView balloon0TextView;

        @InjectView(R.id.balloon1TextView)
        TextView balloon1TextView;

        @InjectView(R.id.balloon2TextView)
        TextView balloon2TextView;

        @InjectView(R.id.balloon3TextView)
        TextView balloon3TextView;

        @InjectView(R.id.balloon4TextView)
        TextView balloon4TextView;

        @InjectView(R.id.balloon0FrameLayout)
        FrameLayout balloon0FrameLayout;

        @InjectView(R.id.balloon1FrameLayout)
        FrameLayout balloon1FrameLayout;

        @InjectView(R.id.balloon2FrameLayout)
        FrameLayout balloon2FrameLayout;

        @InjectView(R.id.balloon3FrameLayout)
        FrameLayout balloon3FrameLayout;

        @InjectView(R.id.balloon4FrameLayout)
        FrameLayout balloon4FrameLayout;

        @InjectView(R.id.tryAgainButton)
        Button tryAgainButton;

        @InjectView(R.id.win1TextView)
        TextView win1TextView;

        @InjectView(R.id.win2TextView)
        TextView win2TextView;

        @InjectView(R.id.topRowLinearLayout)
        LinearLayout topRowLinearLayout;

        @InjectView(R.id.bottomRowLinearLayout)
        LinearLayout bottomRowLinearLayout;

        /**
         * Parallel lists indexed 0 to 4: the image, frame and text of one balloon share an index.
         * itemLabelTapped relies on this when it maps a tapped image to its frame and pop
         * animation.
         */
        private List<ImageView> balloonImageViews;
        private List<FrameLayout> balloonFrameLayouts;
        private List<TextView> balloonTextViews;

        /**
         * Read once when the fragment is constructed. True switches to a single row of five
         * smaller balloons and hides the back buttons.
         */
        private Boolean isTablet = Settings.getInstance().getBool("kIsTablet", false);

        public float balloonSpeed;
        /**
         * Undoes onPause only; setInitialPhrases clears isPaused in onViewCreated, so the first
         * resume does nothing here. The phrase replays only while time is left and the game is in
         * session. The countdown restarts with a full 1000 ms delay, so the interrupted second
         * starts over. KITKAT is targeted because Animator.pause, resume and isPaused exist from
         * that API level.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public void onResume() {
            super.onResume();
            Log.d("Rume~~~~~~~~~", "Fragment~~~~~~~~`");
            if (isPaused) {
                if (secondsLeft != 0 && isGameInSession) {
                    playSoundForCurrentPhrase();
                }
                if( animator.isPaused() )
                    animator.resume();
                isPaused = false;
                handler.postDelayed(countdownRunnable, 1000);

            }
        }

        /**
         * Stops the audio, freezes the rise, halts the countdown and records the pause for
         * onResume.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public void onPause() {
            super.onPause();
            Log.d("Pause~~~~~~~~~", "Fragment~~~~~~~~~~~`");
            if (mediaPlayer != null)
                stopMediaPlayer();
            if( animator.isRunning() )
                animator.pause();
            handler.removeCallbacks(countdownRunnable);
            isPaused = true;
        }

        /**
         * Created on the first layout pass and reused by every round. resetAndStartBalloonMove
         * restarts it, and its end listener decides a loss.
         */
        private ObjectAnimator animator;
        private List<Animation> balloonAnimations;
        /**
         * Runs countdownRunnable. setInitialPhrases replaces it, so old ticks must be removed from
         * the previous instance before that call.
         */
        private Handler handler;
        /**
         * Schedules only mediaPlayerLoopingRunnable; it is created once in onViewCreated.
         */
        private Handler mediaPlayerHandler;
        /**
         * True from setInitialPhrases until a win or loss. Once it is false, the countdown, the
         * rise's end listener and the replay loop do nothing.
         */
        private boolean isGameInSession = false;
        /**
         * Static, so one flag is shared by every instance of the fragment; onPause sets it and
         * onResume clears it.
         */
        private static boolean isPaused = false;

        /**
         * Item count when the game started; each score is this minus the items still in itemArray.
         */
        int initialPhraseCount;

        /**
         * Binds the layout's views to the annotated fields before onViewCreated uses them.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_balloon_quiz, container, false);
            ButterKnife.inject(this, v);
            return v;
        }

        /**
         * Taken from the fragment arguments under "section". It supplies the topics whose items
         * form the quiz and keys the stored score.
         */
        private Section section;
        private QuizProgress quizProgress;

        /**
         * Catching Exception keeps this call from throwing when the player's state does not allow
         * stop, or when mediaPlayer is already null after onDestroyView.
         */
        private void stopMediaPlayer() {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
            }
        }

        /**
         * Sets up a game in a fixed order: arguments and analytics, item loading and countdown,
         * localized texts, the media player, then a one-time layout listener that fills the first
         * round and starts the rise. The balloon lists are filled after the listener is
         * registered, but the listener runs on a later layout pass, so the lists exist by then.
         */
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // On tablets the back buttons are hidden and a BalloonQuizBackEvent is posted instead,
            // so closing goes through the event bus.
            if (isTablet) {
                backButton.setVisibility(View.GONE);
                EventBus.getDefault().post(new BalloonQuizBackEvent());

                winBackButton.setVisibility(View.GONE);
                failBackButton.setVisibility(View.GONE);
            }
            Bundle args = getArguments();
            mediaPlayerHandler = new Handler();

            // Cast from the Serializable the activity stored; setInitialPhrases reads its topics
            // just below.
            section = (Section)args.getSerializable("section");
            // Analytics errors are printed and ignored so that tracking cannot stop the quiz from
            // starting.
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("section_name", section.getText());
                params.put("section_id", "" + section.getId());
                params.put("base_lang", App.get().getBaseLang());
                params.put("foreign_lang", App.get().getForeignLang());
                AnalyticsManager.getInstance().trackEvent("Balloon Quiz View", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Loads the items and schedules the first countdown tick. The first round is filled
            // later, on the layout pass.
            setInitialPhrases();

            Log.d("Created~~~~~~`","Handler~~~~~~~");
            // Button and win texts come from the app's localized strings, looked up by key.
            tryAgainButton.setText(App.get().getLocalizedString("ButtonText_TryAgain"));
            win1TextView.setText(App.get().getLocalizedString("SectionTitle_UserProgress-YourScores"));
            win2TextView.setText(App.get().getLocalizedString("Text_Congrats"));

            // One player is reused for every phrase; playSoundForCurrentPhrase resets and reloads
            // it each time.
            mediaPlayer = new MediaPlayer();
            // Sizes are unknown until layout, so the first round and the animator wait for the
            // first global layout of frameLayout.
            ViewTreeObserver vto = frameLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Fills the first round and plays its phrase before the rise begins.
                    checkAndPutItemIntoItemArray();

                    // Removed on its first call, so the setup below happens once; later rounds
                    // reuse the animator.
                    frameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    animator = new ObjectAnimator();
                    // Moves movingView's y from its current value to minus half its height, until
                    // half of it is above the top edge. Example: a height of 1200 px gives a
                    // target y of -600.
                    animator = ObjectAnimator.ofFloat(movingView, "y", -movingView.getHeight()/2);
                    // 20000 ms on the first round, set by setInitialPhrases.
                    animator.setDuration(duration);
                    // A null interpolator makes the animator linear, so the balloons rise at a
                    // constant speed.
                    animator.setInterpolator(null);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The rise ending while isLose is still true means the player lost. A
                            // win sets isLose to false first, and a timer that ran out ends the
                            // session, so this branch is then skipped.
                            if (isLose && isGameInSession) {

                                // Cleared first so the countdown, which checks the same two flags,
                                // cannot show the fail screen a second time.
                                isGameInSession = false;
                                stopMediaPlayer();

                                // Null once onDestroyView has run ButterKnife.reset. Ending the
                                // animator there still reaches this listener, and this check skips
                                // the screen update.
                                if (failFrameLayout != null) {
                                    hideAllViews();
                                    failFrameLayout.setVisibility(View.VISIBLE);
                                    // The score is the number of items answered. Example: 12 items
                                    // at the start with 4 left shows 8/12.
                                    failResultTextView.setText((initialPhraseCount - itemArray.size()) + "/" + initialPhraseCount);
                                    // The score is stored per section and foreign language, then
                                    // SectionQuizProgressUpdated tells listeners to refresh.
                                    Settings.getInstance().setBalloonQuizScore(section, App.get().getForeignLang(), initialPhraseCount - itemArray.size());
                                    EventBus.getDefault().post(new SectionQuizProgressUpdated());
                                    try {
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("section_name", section.getText());
                                        params.put("section_id", "" + section.getId());
                                        params.put("base_lang", App.get().getBaseLang());
                                        params.put("foreign_lang", App.get().getForeignLang());
                                        params.put("score", "" + (initialPhraseCount - itemArray.size()));
                                        params.put("total", "" + initialPhraseCount);
                                        // Seconds used so far: the countdown starts at 100, so 37
                                        // seconds left reports 63.
                                        params.put("time", "" + (100 - secondsLeft));
                                        AnalyticsManager.getInstance().trackEvent("Balloon Quiz Result", params);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    // Starts the first rise. resetAndStartBalloonMove then sizes and shows the
                    // balloons and calls start on the same animator.
                    animator.start();

                    resetAndStartBalloonMove();
                }
            });

            // The three lists are built in index order 0 to 4 to match the ids.
            balloonImageViews = new ArrayList<>();
            balloonImageViews.add(balloon0ImageView);
            balloonImageViews.add(balloon1ImageView);
            balloonImageViews.add(balloon2ImageView);
            balloonImageViews.add(balloon3ImageView);
            balloonImageViews.add(balloon4ImageView);

            balloonTextViews = new ArrayList<>();
            balloonTextViews.add(balloon0TextView);
            balloonTextViews.add(balloon1TextView);
            balloonTextViews.add(balloon2TextView);
            balloonTextViews.add(balloon3TextView);
            balloonTextViews.add(balloon4TextView);

            balloonFrameLayouts = new ArrayList<>();
            balloonFrameLayouts.add(balloon0FrameLayout);
            balloonFrameLayouts.add(balloon1FrameLayout);
            balloonFrameLayouts.add(balloon2FrameLayout);
            balloonFrameLayouts.add(balloon3FrameLayout);
            balloonFrameLayouts.add(balloon4FrameLayout);

            // Colours by index. The wrong-tap handler repeats this array to restore them, so both
            // copies must keep the same order.
            int[] balloonResourceArray = {
                    R.drawable.balloon_blue,
                    R.drawable.balloon_green,
                    R.drawable.balloon_orange,
                    R.drawable.balloon_purple,
                    R.drawable.balloon_red
            };

            // One pop animation per balloon, loaded from balloon_animate and indexed like the
            // views.
            balloonAnimations = new ArrayList<>();

            int i = 0;
            // Each tap goes to itemLabelTapped with the image view, whose tag carries the
            // balloon's item text.
            for (ImageView balloonImageView : balloonImageViews) {
                balloonImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemLabelTapped(v);
                    }
                });
                balloonAnimations.add(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.balloon_animate));
                balloonImageView.setImageResource(balloonResourceArray[i]);
                i++;
            }
            if (isTablet) {

                // On tablets all five balloons share the top row
                bottomRowLinearLayout.removeAllViews();
                for (FrameLayout balloonFrameLayout : balloonFrameLayouts) {

                    LinearLayout.LayoutParams balloonFrameLayoutParams = (LinearLayout.LayoutParams) balloonFrameLayout.getLayoutParams();
                    // Five frames at weight 0.2 share the row width equally.
                    balloonFrameLayoutParams.weight = 0.2f;
                    balloonFrameLayout.setLayoutParams(balloonFrameLayoutParams);
                    // Only balloons 3 and 4 are moved; per the comment above, the other three
                    // already sit in the top row.
                    if (balloonFrameLayout == balloon3FrameLayout || balloonFrameLayout == balloon4FrameLayout) {
                        topRowLinearLayout.addView(balloonFrameLayout);
                    }
                }
            }
        }

        /**
         * Hides the game area and both result screens; callers then show the one they need.
         */
        public void hideAllViews() {
            mainLinearLayout.setVisibility(View.GONE);
            winFrameLayout.setVisibility(View.GONE);
            failFrameLayout.setVisibility(View.GONE);
        }

        /**
         * Starts or restarts a game: session flag on, a new countdown handler, a 20000 ms rise,
         * 100 seconds, and the items reloaded from the section's topics. Callers must remove
         * pending ticks from the old handler first, since this call replaces it.
         */
        public void setInitialPhrases() {
            isGameInSession = true;
            isPaused = false;
            handler = new Handler();
            duration = 20000;
            secondsLeft = 100;
            // Max and progress are both 100, so the bar starts full and drops one step per tick.
            timeProgressBar.setMax(secondsLeft);
            timeProgressBar.setProgress(secondsLeft);
            handler.postDelayed(countdownRunnable, 1000);


            winFrameLayout.setVisibility(View.GONE);
            failFrameLayout.setVisibility(View.GONE);

            // Both lists are emptied so a retry starts from all items, not from those left by the
            // last game.
            itemArray.clear();
            shownItemArray.clear();


            // Items are gathered for the current foreign language across every topic of the
            // section.
            for(Topic topic:section.getTopics()){
                itemArray.addAll(ItemsDb.getInstance().getItems(topic, App.get().getForeignLang()));
            }

            // Fixed for the whole game; it is the denominator of every score shown.
            initialPhraseCount = itemArray.size();

        }

        /**
         * Seconds remaining, from 100 down to 0; also used for the elapsed time sent to analytics.
         */
        public int secondsLeft;

        /**
         * Starts a round only when no balloon of the previous round is left. It fills up to five
         * balloons with random items, picks the item to ask and plays it. With fewer than five
         * items left, only the first balloons get new text, and only they rise.
         */
        public void checkAndPutItemIntoItemArray() {
            // shownItemArray is empty inside this branch, so the filter below keeps every item
            // still in itemArray.
            if (shownItemArray.size() == 0) {
                List<Item> leftItemArray = new ArrayList<>();
                for (Item item : itemArray) {
                    if (!shownItemArray.contains(item))
                        leftItemArray.add(item);
                }
                // Picks without repetition, since each chosen item leaves leftItemArray. Example:
                // with 3 items left, balloons 0 to 2 are filled and the loop stops, leaving 3 and
                // 4 with their old text.
                for (int i = 0; i < 5 && leftItemArray.size() != 0; i++) {
                    final Random r = new Random();
                    int randomInt = r.nextInt(leftItemArray.size());
                    Item item = leftItemArray.get(randomInt);
                    String itemName = item.getText();
                    balloonTextViews.get(i).setText(itemName);
                    shownItemArray.add(item);
                    leftItemArray.remove(item);
                    // The image tag holds the text so itemLabelTapped can match the tapped balloon
                    // against currentItem.
                    balloonImageViews.get(i).setTag(itemName);
                }
                // The item to ask is drawn from the round just filled, so its balloon is on
                // screen.
                addOrChangeCurrentItem();
                playSoundForCurrentPhrase();
            }
        }

        /**
         * Picks a random item of the current round as the one to ask. When no balloon is filled it
         * leaves an empty Item; -1 marks that no index was drawn.
         */
        public void addOrChangeCurrentItem() {
            currentItem = new Item();
            final Random r = new Random();
            int i = -1;
            if (shownItemArray.size() != 0) {
                i = r.nextInt(shownItemArray.size());
            }
            if (i != -1)
                currentItem = shownItemArray.get(i);
        }

        /**
         * Countdown tick, once every 1000 ms. It lowers secondsLeft by one and reposts itself
         * until the value reaches 0. It then shows the fail screen unless the game was already
         * won or lost.
         */
        private final Runnable countdownRunnable = new Runnable() {
            @Override
            public void run() {
                if (secondsLeft > 0) {
                    secondsLeft--;
                    if (timeProgressBar != null)
                        timeProgressBar.setProgress(secondsLeft);
                    // Reposted only while seconds remain; at 0 the chain stops.
                    handler.postDelayed(this, 1000);
                }
                else {
                    // Makes sure no tick stays queued once time is up.
                    handler.removeCallbacks(countdownRunnable);
                    if (isLose && isGameInSession) {
                        isGameInSession = false;
                        stopMediaPlayer();

                        if (failFrameLayout != null) {
                            hideAllViews();
                            failFrameLayout.setVisibility(View.VISIBLE);
                            // Same score formula and storage as the loss in the rise's end
                            // listener, so whichever loss happens first decides the result shown.
                            failResultTextView.setText((initialPhraseCount - itemArray.size()) + "/" + initialPhraseCount);
                            Settings.getInstance().setBalloonQuizScore(section, App.get().getForeignLang(), initialPhraseCount - itemArray.size());
                            EventBus.getDefault().post(new SectionQuizProgressUpdated());
                            try {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("section_name", section.getText());
                                params.put("section_id", "" + section.getId());
                                params.put("base_lang", App.get().getBaseLang());
                                params.put("foreign_lang", App.get().getForeignLang());
                                params.put("score", "" + (initialPhraseCount - itemArray.size()));
                                params.put("total", "" + initialPhraseCount);
                                params.put("time", "" + (100 - secondsLeft));
                                AnalyticsManager.getInstance().trackEvent("Balloon Quiz Result", params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        };

        /**
         * Items not yet answered in this game. A correct tap removes its item, and the game is won
         * when this list is empty.
         */
        List<Item> itemArray = new ArrayList<>();
        /**
         * Items on the balloons of the current round. A correct tap removes its item, and the next
         * round starts only when this list is empty.
         */
        List<Item> shownItemArray = new ArrayList<>();

        /**
         * The item whose audio plays; a tap is correct when the balloon's text equals this item's
         * text, ignoring case.
         */
        private Item currentItem;

        /**
         * Handles a balloon tap by text. It finds the balloon's index by matching tags, then
         * compares the text with currentItem. A correct tap pops that balloon and then asks
         * another item of the round, ends the game, or starts a new round.
         */
        public void itemLabelTapped(View tappedView) {
            // Stays 0 if no tag matches. If two balloons carry the same text, the first one is
            // taken.
            int currentIndex = 0;
            String phraseText = (String)tappedView.getTag();
            for (int i = 0; i < balloonImageViews.size(); i++) {
                String tag = (String) balloonImageViews.get(i).getTag();
                if (tag.equals(phraseText)) {
                    currentIndex = i;
                    break;
                }
            }
            // Correctness is decided by text match, not object identity, so two items with the
            // same text count as the same answer.
            if (phraseText.equalsIgnoreCase(currentItem.getText())) {
                stopMediaPlayer();
                // Removed from both lists: from the round so it is not asked again, and from the
                // game so it counts towards the score.
                shownItemArray.remove(currentItem);
                itemArray.remove(currentItem);
                // Another item of the round becomes the question and plays at once.
                if (shownItemArray.size() != 0) {
                    Random r = new Random();
                    int randomInt = r.nextInt(shownItemArray.size());
                    currentItem = shownItemArray.get(randomInt);
                    playSoundForCurrentPhrase();
                }
                else {
                    // An empty Item marks that nothing is asked until the next round fills in.
                    currentItem = new Item();
                    animator.setDuration(duration);
                }
                // Disabled before it fades so a second tap on a popping balloon fires no click.
                balloonImageViews.get(currentIndex).setEnabled(false);
                balloonFrameLayouts.get(currentIndex).startAnimation(balloonAnimations.get(currentIndex));
                // Set INVISIBLE right after starting the animation. A parent still draws a hidden
                // child while it has an animation, so the pop plays, and the balloon then stays
                // hidden but keeps its place in the row.
                balloonFrameLayouts.get(currentIndex).setVisibility(View.INVISIBLE);
                // No items left means every item was answered, so the win screen shows the full
                // count, for example 12/12.
                if (itemArray.size() == 0) {
                    isGameInSession = false;
                    // With isLose false, the rise's end listener does not show the fail screen for
                    // this game.
                    isLose = false;
                    hideAllViews();
                    winFrameLayout.setVisibility(View.VISIBLE);
                    winResultTextView.setText((initialPhraseCount - itemArray.size()) + "/" + initialPhraseCount);
                    Settings.getInstance().setBalloonQuizScore(section, App.get().getForeignLang(), initialPhraseCount - itemArray.size());
                    EventBus.getDefault().post(new SectionQuizProgressUpdated());
                    try {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("section_name", section.getText());
                        params.put("section_id", "" + section.getId());
                        params.put("base_lang", App.get().getBaseLang());
                        params.put("foreign_lang", App.get().getForeignLang());
                        params.put("score", "" + (initialPhraseCount - itemArray.size()));
                        params.put("total", "" + initialPhraseCount);
                        params.put("time", "" + (100 - secondsLeft));
                        AnalyticsManager.getInstance().trackEvent("Balloon Quiz Result", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (shownItemArray.size() == 0 && itemArray.size() > 0) {
                    // Each cleared round lowers duration by 3000 ms: 20000, then 17000, then
                    // 14000.
                    duration -= 3000;
                    // Fills the next round and plays its phrase, then resizes, shows and restarts
                    // the balloons.
                    checkAndPutItemIntoItemArray();
                    resetAndStartBalloonMove();
                }
            }
            else {
                // Wrong tap: all balloons turn grey and ignore taps for 2000 ms. Then they get
                // their colours back in balloonResourceArray order and the phrase is replayed. The
                // timer and the rise keep running meanwhile; a replay already pending is dropped.
                final Handler wrongHandler = new Handler();
                // Plays the TimeUp sound effect as the error sound, then stops the phrase.
                AudioUtils.getInstance().playEffect(AudioUtils.SoundEffect.TimeUp);
                stopMediaPlayer();
                mediaPlayerHandler.removeCallbacks(mediaPlayerLoopingRunnable);

                // Disabling every image means taps during the 2000 ms grey phase reach no handler.
                for (ImageView balloonImageView : balloonImageViews) {
                    balloonImageView.setImageResource(R.drawable.balloon_gray);
                    balloonImageView.setEnabled(false);
                }

                wrongHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int[] balloonResourceArray = {
                                R.drawable.balloon_blue,
                                R.drawable.balloon_green,
                                R.drawable.balloon_orange,
                                R.drawable.balloon_purple,
                                R.drawable.balloon_red
                        };
                        int i = 0;
                        for (ImageView balloonImageView : balloonImageViews) {
                            balloonImageView.setImageResource(balloonResourceArray[i]);
                            balloonImageView.setEnabled(true);
                            i++;
                        }
                        // Replays currentItem, which the wrong tap left unchanged.
                        playSoundForCurrentPhrase();
                    }
                }, 2000);
            }
        }

        /**
         * Created in onViewCreated, then released and set to null in onDestroyView.
         */
        private MediaPlayer mediaPlayer;

        /**
         * Replays the current phrase. It is posted 2000 ms after each playback ends, so the phrase
         * repeats with a 2-second gap while the game is in session.
         */
        private final Runnable mediaPlayerLoopingRunnable = new Runnable() {
            @Override
            public void run() {
                // The loop ends once the game is decided: no new start happens, so no new
                // completion reposts it.
                if (isGameInSession) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying())
                            mediaPlayer.stop();
                        // Restarts the already prepared phrase; its completion posts this runnable
                        // again.
                        mediaPlayer.start();
                    }
                }
            }
        };

        /**
         * Loads and plays currentItem's audio from the file descriptor range given by AudioUtils.
         * Any pending replay is dropped first so two loops cannot overlap.
         */
        public void playSoundForCurrentPhrase() {

            if (currentItem != null) {
                stopMediaPlayer();
                try {
                    mediaPlayerHandler.removeCallbacks(mediaPlayerLoopingRunnable);
                    AudioUtils.FileInfo fileInfo = AudioUtils.getInstance().getAudioFileInfo(currentItem.getAudio());
                    // reset, setDataSource, prepare and start follow the MediaPlayer state order.
                    // Without reset, setDataSource would fail on a player that already held a
                    // phrase.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(fileInfo.fileDescriptor, fileInfo.fileStartOffset, fileInfo.fileLength);
                    mediaPlayer.prepare();
                    // Each load sets a new completion listener in place of the previous one.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mediaPlayerHandler.postDelayed(mediaPlayerLoopingRunnable, 2000);
                        }
                    });
                    mediaPlayer.start();
                } catch (Exception e) {
                    // A failed load is printed and the item gets no playback.
                    e.printStackTrace();
                }
            }
        }

        /**
         * True until a win. Both loss paths check it, so a won game cannot later show the fail
         * screen.
         */
        private boolean isLose = true;

        /**
         * Re-enables and resizes every balloon, shows those that carry an item of the round just
         * filled, then restarts the rise.
         */
        public void resetAndStartBalloonMove() {


            // Each balloon is a square of movingView's width divided by 3 on phones or 5 on
            // tablets. Example: a 900 px width gives 300 px balloons on a phone and 180 px on a
            // tablet.
            for (ImageView view : balloonImageViews) {
                view.setEnabled(true);
                FrameLayout.LayoutParams balloonFrameLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();

                balloonFrameLayoutParams.width = balloonFrameLayoutParams.height = movingView.getMeasuredWidth() / (isTablet ? 5 : 3);
                view.setLayoutParams(balloonFrameLayoutParams);


            }

            // Text views get the same square, so each label covers the same area as its image.
            for (TextView view : balloonTextViews) {
                FrameLayout.LayoutParams balloonFrameLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();

                balloonFrameLayoutParams.width = balloonFrameLayoutParams.height = movingView.getMeasuredWidth() / (isTablet ? 5 : 3);
                view.setLayoutParams(balloonFrameLayoutParams);
            }

            for (FrameLayout frameLayout : balloonFrameLayouts) {
                // Only balloons filled this round are shown: with 3 items in shownItemArray,
                // frames 0 to 2 are visible and frames 3 and 4 are invisible.
                frameLayout.setVisibility(balloonFrameLayouts.indexOf(frameLayout) < shownItemArray.size() ? View.VISIBLE : View.INVISIBLE);
                frameLayout.setEnabled(true);
                // Drops the pop animation from the last round so the frame draws normally again.
                frameLayout.clearAnimation();
                LinearLayout.LayoutParams balloonFrameLayoutParams = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();

                balloonFrameLayoutParams.width = balloonFrameLayoutParams.height = movingView.getMeasuredWidth() / (isTablet ? 5 : 3);
                frameLayout.setLayoutParams(balloonFrameLayoutParams);
            }
            // Starts the rise again on the shared animator.
            animator.start();
        }

        /**
         * All three back controls end in backButtonTapped.
         */
        @OnClick(R.id.winBackButton)
        public void winBackButtonTapped() {
            backButtonTapped();
        }

        @OnClick(R.id.winTopBackButton)
        void winTopBackButtonTapped() {
            backButtonTapped();
        }

        @OnClick(R.id.failTopBackButton)
        void failTopBackButtonTapped() {
            backButtonTapped();
        }

        /**
         * On tablets the quiz closes through a BalloonActivityCloseEvent carrying this fragment;
         * on phones the hosting activity finishes.
         */
        public void backButtonTapped() {
            if (isTablet) {
                EventBus.getDefault().post(new BalloonActivityCloseEvent(this));
            }
            else {
                getActivity().finish();
            }
        }

        /**
         * Restarts in place, and the order matters. The old handler's tick is removed before
         * setInitialPhrases replaces the handler, and the round is filled before the balloons are
         * sized and shown.
         */
        @OnClick(R.id.tryAgainButton)
        public void tryAgainButtonTapped() {
            hideAllViews();
            handler.removeCallbacks(countdownRunnable);
            mainLinearLayout.setVisibility(View.VISIBLE);
            setInitialPhrases();
            checkAndPutItemIntoItemArray();
            resetAndStartBalloonMove();
            // Copies the 20000 ms restored by setInitialPhrases into the animator.
            animator.setDuration(duration);
        }

        /**
         * Tears down in order: ButterKnife.reset clears the views, then the audio and its replay
         * loop stop, the player is released, the rise is ended and the countdown removed. The
         * views are already null when animator.end fires the end listener, so the null check there
         * skips the fail screen.
         */
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            ButterKnife.reset(this);
            stopMediaPlayer();
            mediaPlayerHandler.removeCallbacks(mediaPlayerLoopingRunnable);
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();
                mediaPlayer.release();
                // Set to null so later stop and replay calls find no player.
                mediaPlayer = null;
            }
            if (animator != null) {
                if (animator.isRunning()) {
                    animator.end();
                }
            }
            handler.removeCallbacks(countdownRunnable);
        }

        int duration = 20000;
    }

    /**
     * Hides the action bar and adds the fragment only on a fresh start. After recreation, the
     * FragmentManager restores the existing fragment with its arguments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balloon_quiz);
        getActionBar().hide();
        if (savedInstanceState == null) {
            // The section moves from the intent extra into the fragment arguments under the same
            // key, which onViewCreated reads.
            Section section = (Section) getIntent().getSerializableExtra("section");

            Bundle args = new Bundle();
            args.putSerializable("section", section);
            SectionBalloonQuizFragment sectionBalloonQuizfragment = new SectionBalloonQuizFragment();
            sectionBalloonQuizfragment.setArguments(args);
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, sectionBalloonQuizfragment)
                    .commit();
        }
    }

    /**
     * Only logs; pause handling lives in the fragment's onPause and onResume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Rume~~~~~~~~~","~~~~~~~~~~~~~~~~~~~~`");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("Pause~~~~~~~~~","~~~~~~~~~~~~~~~~~~~~`");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
