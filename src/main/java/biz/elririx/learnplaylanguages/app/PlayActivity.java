/*
 * Runs one play round for a topic: the activity hosts a fragment that lays out a grid of cards,
 * plays one card's audio at a time and waits for the player to tap the matching card. The fragment
 * reads topic and mode from its arguments and loads item pairs and stored progress in onCreate. It
 * builds the cards once the scene has been laid out and advances through order on each correct
 * tap. In Timer mode a background timer feeds ticks to the main-thread handler. Completion shows a
 * result dialog, and its dismissal posts PlayFinishedEvent back to the activity, which returns a
 * result and finishes.
 */
package biz.elririx.learnplaylanguages.app;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;
import biz.elririx.learnplaylanguages.db.ItemsDb;
import biz.elririx.learnplaylanguages.db.model.Award;
import biz.elririx.learnplaylanguages.db.model.Item;
import biz.elririx.learnplaylanguages.db.model.Topic;
import biz.elririx.learnplaylanguages.events.PlayFinishedEvent;
import biz.elririx.learnplaylanguages.events.SetTopicTitleEvent;
import biz.elririx.learnplaylanguages.events.StopLearnAnimationEvent;
import biz.elririx.learnplaylanguages.singleton.ProgressManager;
import biz.elririx.learnplaylanguages.singleton.Settings;
import biz.elririx.learnplaylanguages.ui.Card;
import biz.elririx.learnplaylanguages.utils.AudioUtils;
import biz.elririx.learnplaylanguages.utils.Collections2;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlayActivity extends BaseActivity {

    /**
     * Passed through intents and arguments by ordinal, so Play is 0 and Timer is 1; reordering the
     * constants changes how stored values are read.
     */
    public enum Mode {
        Play, Timer
    }

    /**
     * Delay in milliseconds before the next card's audio plays; ROTATE_DELAY is the delay before a
     * tapped card turns to the front and the grid reshuffles.
     */
    public static final int PLAY_DELAY = 1000;
    public static final int ROTATE_DELAY = 800;

    int textTopSize = 30;
    int textBottomsize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#007FF8")));
        }

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation; otherwise two would be stacked.
        if (savedInstanceState == null) {
            Topic topic = (Topic) getIntent().getSerializableExtra("topic");
            Bundle arguments = new Bundle();
            arguments.putSerializable("topic", topic);
            // The mode falls back to 0, which is Mode.Play, when the caller supplied none.
            arguments.putInt("mode", getIntent().getIntExtra("mode", 0));
            PlayFragment fragment = new PlayFragment();
            fragment.setArguments(arguments);
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
            setTitle("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so a PlayFinishedEvent posted while this activity is
        // paused is not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * EventBus calls this when the result dialog is dismissed. completed is set to true for both
     * won and timed-out rounds, because the event carries only the topic.
     */
    public void onEvent(PlayFinishedEvent event) {
        Intent intent = new Intent();
        intent.putExtra("completed", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Card.Listener lets each card report taps back through onCardClick.
     */
    public static class PlayFragment extends Fragment implements Card.Listener {

        private static final String TAG = PlayFragment.class.getSimpleName();

        @InjectView(R.id.view_scene)
        RelativeLayout sceneView;
        @InjectView(R.id.text1)
        TextView text1View;
        @InjectView(R.id.text2)
        TextView text2View;
        @InjectView(R.id.image_shuffle)
        View shuffleView;
        @InjectView(R.id.text_timer)
        TextView timerView;
        public static final String PREF_UP_DOWN = "pref_up_down";
        private Topic topic;
        private ArrayList<Card> cards = new ArrayList<Card>();
        /**
         * Index into order of the card the player must find next; it equals cards.size() once
         * every card has been found.
         */
        private int current;
        private boolean isInit = false;
        /**
         * Maps each step to a position in cards; cards.get(order.get(current)) is the card whose
         * audio is playing.
         */
        private List<Integer> order;
        private List<Pair<Item, Item>> pairs;
        /**
         * Created with the fragment on the main thread, so timer ticks sent from the Timer thread
         * and every delayed runnable below run on the UI thread, where views may be touched.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onTimerTick();
            }
        };
        int textTopSize = 30;
        int textBottomsize = 20;
        /**
         * Ranks the round from 1 to 4: Play beginner, Play advanced, Timer beginner, Timer
         * advanced. It picks the dialog icon and is what gets stored as progress.
         */
        int gamePosition = 0;
        private boolean isNeedToShuffle;
        /**
         * Set while the fragment is paused so the timer neither counts nor updates the display.
         */
        boolean isPaused = false;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Bundle arguments = getArguments();
            topic = (Topic) arguments.getSerializable("topic");
            int modeInt = arguments.getInt("mode");
            // values()[modeInt] throws if the stored ordinal is out of range.
            mode = Mode.values()[modeInt];

            ItemsDb db = ItemsDb.getInstance();
            pairs = db.getItemPairs(topic, App.get().getForeignLang(), App.get().getBaseLang());

            // In advanced Timer mode timerValue is the countdown start, which is the best time
            // recorded earlier.
            timerValue = ProgressManager.getInstance().getTopicBestShuffleTime(topic.getId());
            playProgress = ProgressManager.getInstance().topicPlayProgress(topic.getId());
            // Advanced status needs earlier progress: Timer needs a playProgress of at least 3,
            // Play at least 1. For example, playProgress 1 gives an advanced Play round at
            // position 2 but a beginner Timer round at position 3.
            if (mode == Mode.Timer) {
                isAdvanced = playProgress >= 3;
                if (isAdvanced) {
                    gamePosition = 4;
                } else {
                    gamePosition = 3;
                }
            } else {
                isAdvanced = playProgress >= 1;
                if (isAdvanced) {
                    gamePosition = 2;
                } else {
                    gamePosition = 1;
                }
            }
            order = Collections2.fill(pairs.size());
            // Only a beginner Play round keeps the grid fixed; every other round reshuffles. When
            // reshuffling, the pair list is shuffled once here and order keeps its filled
            // sequence. Otherwise the pairs keep their stored sequence and order is shuffled, so
            // the prompts come in random order.
            isNeedToShuffle = mode == Mode.Play && !isAdvanced ? false : true;
            if (isNeedToShuffle) {
                Collections.shuffle(pairs);
            } else {
                Collections.shuffle(order);
            }

            EventBus.getDefault().post(new SetTopicTitleEvent(topic));
        }

        @Override
        public void onPause() {
            super.onPause();
            isPaused = true;
        }

        @Override
        public void onResume() {
            super.onResume();
            isPaused = false;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_play, container, false);
        }

        private Mode mode;
        private AudioUtils audioUtils;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Must precede the lines below, which read the injected fields.
            ButterKnife.inject(this, view);

            audioUtils = AudioUtils.getInstance();
            ViewTreeObserver observer = view.getViewTreeObserver();

            if (observer != null) {
                // The scene has no size until it is laid out, and setup needs its width and height
                // to size and place cards. The listener stays attached, so isInit limits setup to
                // the first layout pass.
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!isInit) {
                            isInit = true;
                            setup();
                        }
                    }
                });
            }

            // The shuffle icon shows only when the grid reshuffles; outside Timer mode the timer
            // text is removed from the layout entirely.
            shuffleView.setVisibility(isNeedToShuffle ? View.VISIBLE : View.INVISIBLE);
            timerView.setVisibility(mode == Mode.Timer ? View.VISIBLE : View.GONE);
            if (!Settings.getInstance().isEnablePhoneticText())
                text2View.setVisibility(View.INVISIBLE);

            // The switch setting decides which text view gets the large size 30 and which gets
            // size 20; setTextViews repeats this whenever the text changes.
            if (Settings.getInstance().isSwitchPhoneticText()) {
                text1View.setTextSize(textTopSize);
                text2View.setTextSize(textBottomsize);
            } else {
                text1View.setTextSize(textBottomsize);
                text2View.setTextSize(textTopSize);
            }

            // The timer starts as soon as the view exists, before setup has built the cards.
            if (mode == Mode.Timer) {
                Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DS-DIGI.TTF");
                timerView.setTypeface(tf);
                timerView.setText("00:00");
                startTimer();
            }

            isPaused = false;

        }

        @Override
        public void onDestroyView() {
            // Stopped first so the Timer thread queues no further ticks once reset clears the
            // views.
            stopTimer();

            for (Card card : cards) {
                card.onDestroy();
            }

            ButterKnife.reset(this);
            super.onDestroyView();
            EventBus.getDefault().post(new StopLearnAnimationEvent());
            isPaused = false;
        }


        private Timer timer;
        private double timerValue;
        private double elapsedTime;
        private boolean isAdvanced;
        private int playProgress;

        /**
         * Fires at once and then every 1000 ms on the Timer's own thread. Each unpaused tick adds
         * one second to elapsedTime and sends a message that the handler turns into onTimerTick on
         * the UI thread.
         */
        private void startTimer() {
            Log.d("Start Timer~~~~~`", "~~~~~~~~~~`");
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (!isPaused) {
                        elapsedTime++;
                        handler.obtainMessage(1).sendToTarget();
                    }
                }
            }, 0, 1000);
        }

        /**
         * Synchronized so the null check and the clearing of timer happen together; cancel stops
         * future ticks and purge drops the cancelled task.
         */
        synchronized private void stopTimer() {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }

        /**
         * Beginner rounds show elapsedTime counting up; advanced rounds count down from the best
         * time. For example, timerValue 45 and elapsedTime 45 give 0, which stops the timer and
         * shows a failed result.
         */
        private void onTimerTick() {
            Log.d("Time down~~~~~`", "~~~~~~~~~~`");
            if (!isPaused) {
                double time = elapsedTime;
                if (isAdvanced) {
                    time = timerValue - elapsedTime;
                }
                timerView.setText(formatTime((int) time));
                if (isAdvanced && time <= 0) {
                    stopTimer();
                    showResults(false);
                }
            }
        }

        /**
         * Splits whole seconds into minutes and seconds; for example, 125 gives 02:05.
         */
        private String formatTime(int time) {
            int seconds = time % 60;
            int minutes = time / 60;
            return String.format("%02d:%02d", minutes, seconds);
        }

        /**
         * Runs once, after the first layout. Each pair becomes a card view added to the scene, and
         * shuffle moves the cards into the grid. After PLAY_DELAY the audio of the first card in
         * order plays.
         */
        private void setup() {
            int size = pairs.size();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            Pair<Integer, Integer> sizes = getCardViewSize();
            for (int i = 0; i < size; i++) {
                Pair<Item, Item> pair = pairs.get(i);
                View cardView = inflater.inflate(R.layout.view_card, null);
                Item item1 = pair.first;
                Item item2 = pair.second;
                // The card receives the pair's second item first and its first item second; play
                // and setTextViews read getItem2.
                Card card = new Card(cardView, item2, item1);
                // The tag links the inflated view back to its card.
                cardView.setTag(card);
                card.setListener(this);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(sizes.first, sizes.second);
                // Every card starts centered in the scene, and animateCardsToGrid then moves it to
                // its grid slot.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                sceneView.addView(cardView, layoutParams);
                cards.add(card);
            }

            shuffle();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        play(cards.get(order.get(current)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, PLAY_DELAY);
        }

        /**
         * Places cards two per row in list order. Even indexes go one card width left of the
         * scene's centre line, odd ones start at it, and row i sits at 10 px plus i card heights.
         * For example, with scene width 800, card width 300 and height 200, the third and fourth
         * cards move to x 100 and 400 at y 210. Each move starts after 300 ms and lasts 500 ms.
         */
        private void animateCardsToGrid(List<Card> cards) {
            Pair<Integer, Integer> sizes = getCardViewSize();
            int margin = 10;
            int midX = sceneView.getWidth() / 2;

            for (int i = 0; i < cards.size() / 2; i++) {
                for (int j = 0; j < 2; j++) {
                    View cardView = cards.get(i * 2 + j).view;
                    int x = 0;
                    if (j % 2 == 0) {
                        x = -1;
                    }
                    x = midX + (sizes.first * x);
                    int y = margin + (sizes.second * i);
                    AnimatorSet animatorSet = new AnimatorSet();
                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(cardView, "x", x);
                    ObjectAnimator animator2 = ObjectAnimator.ofFloat(cardView, "y", y);
                    animatorSet.play(animator1).with(animator2);
                    animatorSet.setStartDelay(300);
                    animatorSet.setDuration(500);
                    animatorSet.start();
                }
            }
        }

        /**
         * Returns width, then height, in pixels.
         */
        private Pair<Integer, Integer> getCardViewSize() {
            // On phones the width is the card_size dimension; for example, 300 px with 6 pairs
            // gives a height of 210.
            int size = getResources().getDimensionPixelSize(R.dimen.card_size);
            // reduce the height to 0.7 when there are more than 4 cards
            int height = pairs.size() > 4 ? (int) (size * 0.7) : size;

            if (App.get().isTwoPane()) {
                WindowManager windowManager = (WindowManager) getActivity()
                        .getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay();

                // On tablets, size the cards from the scene height
                size = ((sceneView.getHeight() - 20) / 2);
                // For example, scene height 820 with 8 pairs gives width 400 and height 800 / 4 =
                // 200; below 2 pairs, one row.
                height = ((sceneView.getHeight() - 20) / Math.max(1, pairs.size()/2));
            }
            return new Pair<Integer, Integer>(size, height);
        }

        /**
         * Shuffles a copy, so cards and the indexes in order stay fixed while only the on-screen
         * positions change. In a beginner Play round the grid follows the order of cards itself.
         */
        private void shuffle() {
            ArrayList<Card> list = new ArrayList<Card>(cards);
            if (isNeedToShuffle) {
                Collections.shuffle(list);
            }
            animateCardsToGrid(list);
        }

        /**
         * Plays the card's audio, shows its text, and remembers the card so taps and long presses
         * on the text can replay or redraw it.
         */
        private void play(Card card) {
            Item item2 = card.getItem2();
            audioUtils.playAudio(item2.getAudio());
            setTextViews(card);
            lastCard = card;
        }

        /**
         * Ignored once every card is found. A correct tap advances current and flips the card; the
         * last one shows a won result and clears all pending handler work, timer ticks included.
         * Otherwise the next prompt plays after 1500 ms in reshuffling rounds, leaving room for
         * the 800 ms turn, or after PLAY_DELAY. A wrong tap shakes the tapped view.
         */
        @Override
        public void onCardClick(final Card card, View view) {
            if (current < cards.size()) {
                Card correct = cards.get(order.get(current));
                if (correct == card) {
                    current++;
                    // In reshuffling rounds the card is rotated back and, after ROTATE_DELAY, to
                    // the front; a beginner Play round uses a single rotate on the tapped view.
                    if (isNeedToShuffle) {
                        card.rotateBack();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    card.rotateFront();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, ROTATE_DELAY);
                    } else {
                        card.rotate(view);
                    }
                    if (current == cards.size()) {
                        showResults(true);
                        // Removes the queued prompt, reshuffle and tick messages so nothing plays
                        // after the result.
                        handler.removeCallbacksAndMessages(null);
                        return;
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Guards against current having reached the end before this runs.
                                if (current < cards.size()) {
                                    play(cards.get(order.get(current)));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, isNeedToShuffle ? 1500 : PLAY_DELAY);
                } else {
                    Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                    view.startAnimation(shake);
                }
                // Reshuffling rounds move the grid after every tap, right or wrong, at the same
                // moment the tapped card turns to the front.
                if (isNeedToShuffle) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                shuffle();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, ROTATE_DELAY);
                }
            }
        }

        /**
         * Builds the result dialog's arguments from the round: result is true for a completed
         * round and false when the countdown ran out.
         */
        private void showResults(boolean result) {
            if (!isRemoving() && !isDetached()) {
                Log.d("ShowResults", "~~~~~~~~~`");
                CompleteDialogFragment dialogFragment = new CompleteDialogFragment();
                Bundle arguments = new Bundle();
                // The first argument is set only for an advanced Play round (bronze) or a beginner
                // Timer round (silver), passed by ordinal.
                if (isAdvanced && mode == Mode.Play && gamePosition == 2) {
                    arguments.putInt("first", Award.BRONZE.ordinal());
                } else if (!isAdvanced && mode == Mode.Timer) {
                    arguments.putInt("first", Award.SILVER.ordinal());
                }
                arguments.putInt("icon", PlayDialogFragment.getImageResource(gamePosition));

                if (mode == Mode.Timer) {
                    arguments.putString("time", formatTime((int) elapsedTime));
                    arguments.putInt("icon", PlayDialogFragment.getImageResource(gamePosition));
                    // Flagged only for a won advanced Timer round, the only case with gamePosition
                    // 4.
                    arguments.putBoolean("highest_award", result && (gamePosition >= 4));
                }

                arguments.putBoolean("second", result);
                arguments.putInt("section", topic.getSectionId());
                dialogFragment.setArguments(arguments);
                // The round ends on dismissal, not when the dialog is shown: the event reaches the
                // activity, which finishes.
                dialogFragment.setOnDismissListener(new CompleteDialogFragment.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        EventBus.getDefault().post(new PlayFinishedEvent(topic));
                    }
                });

                // save the topic just completed to the player progress
                if (result) {
                    updateProgress();
                }

                // getFragmentManager is null once the fragment is detached, so the dialog is shown
                // only while the fragment is still attached.
                if (!isRemoving() && getFragmentManager() != null) {
                    dialogFragment.show(getFragmentManager(), "dialog_complete");
                }
            }
        }

        /**
         * Recomputes the position from mode and isAdvanced, giving the same value onCreate set. It
         * then saves the Timer best time and stores the position only if it beats earlier
         * progress. For example, a beginner Timer round won in 52 s with playProgress 1 saves 52
         * and position 3, so the next Timer round counts down from 52.
         */
        private void updateProgress() {
            if (mode == Mode.Play) {
                gamePosition = isAdvanced ? 2 : 1;
            } else {
                stopTimer();
                gamePosition = isAdvanced ? 4 : 3;
                // if timer not set yet or current time faster than timerValue then update timerValue
                if (!isAdvanced) {
                    // A beginner Timer round sets the first target time outright.
                    timerValue = elapsedTime;
                } else if (timerValue != -1 && timerValue > elapsedTime) {
                    timerValue = elapsedTime;
                }
                ProgressManager.getInstance().topicBestShuffleTime(topic.getId(), timerValue);
            }
            if (gamePosition > playProgress) {
                ProgressManager.getInstance().topicPlayedInMode(topic.getId(), gamePosition);
            }
        }

        private Card lastCard;

        /**
         * Skips cards without a second item; the sizes are reapplied so a changed switch setting
         * takes effect.
         */
        private void setTextViews(Card card) {
            Item item2 = card.getItem2();
            if (item2 != null) {
                text1View.setText(item2.getText());
                text2View.setText(item2.getPhonetics());
                if (Settings.getInstance().isSwitchPhoneticText()) {
                    text1View.setTextSize(textTopSize);
                    text2View.setTextSize(textBottomsize);
                } else {
                    text1View.setTextSize(textBottomsize);
                    text2View.setTextSize(textTopSize);
                }
            }
        }

        /**
         * Toggles the saved switch setting and redraws the current card's text with the sizes
         * swapped; returning true consumes the long press.
         */
        @OnLongClick({R.id.text1, R.id.text2})
        public boolean onTextLongClick(View view) {
            Settings.getInstance().setIsSwitchPhoneticText(!Settings.getInstance().isSwitchPhoneticText());
            if (lastCard != null) {
                setTextViews(lastCard);
            }
            return true;
        }

        @OnClick({R.id.text1, R.id.text2})
        public void onTextClick(View view) {
            // Replays the current prompt's audio; before the first prompt nothing plays.
            if(lastCard != null) {
                AudioUtils.getInstance().playAudio(lastCard.getItem2().getAudio());
            }
        }

    }

}
