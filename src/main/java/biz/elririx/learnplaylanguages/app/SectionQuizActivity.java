/*
 * Runs a timed quiz over one section. The activity hosts SectionQuizFragment, which keeps a
 * 75-second countdown and puts a randomly chosen question fragment into quiz_container. Question
 * fragments load the scheduled topic's phrase pairs through BaseFragment and post
 * SectionQuizFinishedEvent on the default EventBus when done. Each event is recorded in the
 * section's QuizProgress, and half a second later the next question replaces the last. When time
 * runs out or no item is left, ResultFragment lists the progress and either restarts the session
 * with SectionQuizTryAgainEvent or ends the activity with SectionQuizCompletedEvent.
 */
package biz.elririx.learnplaylanguages.app;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.ClipData;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;
import biz.elririx.learnplaylanguages.db.ItemsDb;
import biz.elririx.learnplaylanguages.db.QuizProgressManager;
import biz.elririx.learnplaylanguages.db.model.Item;
import biz.elririx.learnplaylanguages.db.model.QuizProgress;
import biz.elririx.learnplaylanguages.db.model.Section;
import biz.elririx.learnplaylanguages.db.model.Topic;
import biz.elririx.learnplaylanguages.events.SectionQuizBackEvent;
import biz.elririx.learnplaylanguages.events.SectionQuizCompletedEvent;
import biz.elririx.learnplaylanguages.events.SectionQuizFinishedEvent;
import biz.elririx.learnplaylanguages.events.SectionQuizProgressUpdated;
import biz.elririx.learnplaylanguages.events.SectionQuizTryAgainEvent;
import biz.elririx.learnplaylanguages.singleton.AnalyticsManager;
import biz.elririx.learnplaylanguages.singleton.Settings;
import biz.elririx.learnplaylanguages.ui.AnimatorAdapter;
import biz.elririx.learnplaylanguages.ui.MultiChoiceQuizAdapter;
import biz.elririx.learnplaylanguages.ui.PhraseView;
import biz.elririx.learnplaylanguages.ui.QuizProgressAdapter;
import biz.elririx.learnplaylanguages.utils.AudioUtils;
import biz.elririx.learnplaylanguages.utils.Collections2;
import biz.elririx.learnplaylanguages.utils.ImageUtils;
import biz.elririx.learnplaylanguages.utils.Predicate;
import biz.elririx.learnplaylanguages.utils.ViewIdGenerator;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import me.grantland.widget.AutofitHelper;

/**
 * Only the host: it sets up the translucent action bar, clears the shared audio history and adds
 * the session fragment, and it listens to the bus just while resumed.
 */
public class SectionQuizActivity extends BaseActivity {
    private final static String TAG = SectionQuizActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView below, or Android throws; the overlay
        // lets the content draw under the semi-transparent action bar.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33ffffff")));
            actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#55ffffff")));
        }

        // Emptying the shared audio history means the first question of this session plays its
        // clip even if the last session ended on the same one.
        Settings.getInstance().last2AudioNameString = "";
        Settings.getInstance().lastAudioNameString = "";

        setContentView(R.layout.activity_section_quiz);
        setLocalizedTitle("SectionQuiz_Text_Quiz");

        // Only on first creation: after a configuration change the fragment manager restores the
        // existing SectionQuizFragment, and replacing it here would restart the countdown.
        if (savedInstanceState == null) {
            Section section = (Section) getIntent().getSerializableExtra("section");

            Bundle args = new Bundle();
            args.putSerializable("section", section);
            SectionQuizFragment fragment = new SectionQuizFragment();
            fragment.setArguments(args);
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering only while resumed means a SectionQuizCompletedEvent posted while the
        // activity is in the background is not received.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posted by ResultFragment when the user confirms the congratulations; closing the activity
     * ends the quiz.
     */
    public void onEvent(SectionQuizCompletedEvent event) {
        finish();
    }

    /**
     * Drives one session: it owns the countdown, picks each question type, records answers in
     * QuizProgress and finally shows ResultFragment in quiz_container. It stays registered on the
     * bus while its view exists, so that it receives answers and try-again requests.
     */
    public static class SectionQuizFragment extends Fragment {

        @InjectView(R.id.progressbar)
        ProgressBar progressBar;

        private Section section;
        /**
         * Progress for the current foreign language and section: next() gives the item to ask
         * next, and update() records each result.
         */
        private QuizProgress quizProgress;
        private Random random;
        private Timer timer;
        /**
         * Counted seconds of the session. The timer thread writes it and onTimerTick reads it on
         * the main thread; 75 means time is up.
         */
        private int elapsedTime;

        /**
         * The last two question types returned by getNextRandomInt. -1 matches no type, so the
         * first two draws of a fragment are unrestricted.
         */
        private int lastRandomInt = -1;
        private int lastTwoRandomInt = -1;
        /**
         * True from startQuizzes until stopTimer; it gates both the delayed next question and the
         * end-of-session results.
         */
        private boolean isRunning = false;
        /**
         * Bound to the looper of the thread that constructs the fragment, and every message it
         * handles counts as a timer tick. Runnables posted through it, like the delayed nextQuiz,
         * run directly and never reach handleMessage.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onTimerTick();
            }
        };
        private int previousRand = -1;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The activity sets the arguments before committing the transaction, so the section is
            // present here.
            section = (Section) getArguments().getSerializable("section");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_sectionquiz, container, false);
            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ButterKnife.inject(this, view);
            // A failure while tracking is only printed, and the quiz still starts.
            try {
                Map<String, String> params = new HashMap<>();
                params.put("section_name", section.getText());
                params.put("section_id", "" + section.getId());
                params.put("base_lang", App.get().getBaseLang());
                params.put("foreign_lang", App.get().getForeignLang());
                AnalyticsManager.getInstance().trackEvent("Section Quiz View", params);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Loaded per foreign language and section; ResultFragment makes the same call to read
            // the results.
            quizProgress = QuizProgressManager.getInstance().getOrCreate(
                    App.get().getForeignLang(),
                    section);
            // Seeded with the current time, so the sequence of question types differs between
            // sessions.
            random = new Random(System.currentTimeMillis());
            // commit() in nextQuiz only schedules the first question, so its view, and any answer
            // it posts, comes after the bus registration below.
            startQuizzes();

            EventBus.getDefault().post(new SectionQuizBackEvent(true));
            EventBus.getDefault().register(this);
            isPaused = false;
        }

        private void startQuizzes() {
            // isRunning must be true before nextQuiz, which shows nothing while it is false.
            // Try-again calls this again, and startTimer then resets the count to zero.
            isRunning = true;
            startTimer();
            nextQuiz();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();

            // Stopping the timer also clears isRunning, so a pending delayed nextQuiz does nothing
            // once the view is gone. Unregistering keeps events from reaching a fragment without
            // views.
            stopTimer();
            EventBus.getDefault().unregister(this);
            ButterKnife.reset(this);
            isPaused = false;
        }

        /**
         * Set while the fragment is paused. The timer thread then skips counting, so the countdown
         * freezes instead of running on in the background.
         */
        private boolean isPaused = false;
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

        /**
         * Posted by a question fragment when it is done. The result is stored and passed to
         * updateAndNotify first. The next question follows 500 ms later, so the answered question
         * stays on screen that long. Once the session has ended, nothing more is shown.
         */
        public void onEvent(SectionQuizFinishedEvent event) {
            quizProgress.update(event.id, event.isCorrect);
            QuizProgressManager.getInstance().updateAndNotify(quizProgress);
            if (isRunning) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nextQuiz();
                    }
                }, 500);
            }
        }

        /**
         * Posted by ResultFragment's Try Again button. A fresh countdown starts and the first
         * question replaces the results in quiz_container, while quizProgress is kept as it is.
         */
        public void onEvent(SectionQuizTryAgainEvent event) {
            startQuizzes();
        }

        /**
         * Fills the bar to 75 of 75 and ticks once per second on a Timer thread, with the first
         * tick right away, so the bar shows 74 at the start. Example: after 30 unpaused ticks,
         * elapsedTime is 30 and onTimerTick sets the bar to 45.
         */
        private void startTimer() {
            elapsedTime = 0;
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(75);
            progressBar.setProgress(75);
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (!isPaused) {
                        elapsedTime += 1;
                        // Views may only be touched on the main thread, so the tick is handed to
                        // the handler instead of updating the bar here.
                        handler.obtainMessage(1).sendToTarget();
                    }
                }
            }, 0, 1000);
        }

        /**
         * cancel stops further ticks from being scheduled, but a tick message already queued in
         * the handler is still handled. The null lets startTimer create a fresh Timer on
         * try-again.
         */
        private synchronized void stopTimer() {
            isRunning = false;
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }

        /**
         * Runs on the main thread for each tick. The bar shows the seconds left, clamped at zero:
         * an elapsedTime of 80 gives -5, which is shown as 0.
         */
        private void onTimerTick() {
            if (!isPaused) {
                int value = 75 - elapsedTime;
                if (value < 0) {
                    value = 0;
                }
                progressBar.setProgress(value);

                if (elapsedTime >= 75) {
                    // Clearing isRunning first means a pending delayed nextQuiz shows neither
                    // another question nor the results again.
                    stopTimer();
                    showResults();
                }
            }
        }

        private void nextQuiz() {
            // A null from next() means no item is left to ask. That ends the session early: the
            // countdown stops and the results show. A call after the session ended shows nothing.
            QuizProgress.Progress progress = quizProgress.next();
            if (progress != null && isRunning) {
                // BaseFragment.onCreate reads these three keys back: the topic holding the item,
                // the item's id and its deck state.
                Bundle args = new Bundle();
                args.putSerializable("topic", section.getTopic(progress.topicId));
                args.putInt("item_id", progress.itemId);
                args.putInt("state", progress.state);
                BaseFragment fragment = createQuizFragment();
                fragment.setArguments(args);
                // replace removes the previous question from quiz_container, or the results after
                // a try-again.
                getFragmentManager().beginTransaction()
                        .replace(R.id.quiz_container, fragment)
                        .commit();
            } else if (isRunning) {
                stopTimer();
                showResults();
            }
        }

        /**
         * Maps the drawn number to a question type: 0 two-choice, 1 four-choice, 2 right-or-wrong,
         * 3 two-button, 4 six-button, and anything else word matching.
         */
        private BaseFragment createQuizFragment() {
            int rand = getNextRandomInt();
            BaseFragment fragment;
            switch (rand) {
                case 0: {
                    fragment = new MCQ2Fragment();
                    break;
                }
                case 1: {
                    fragment = new MCQ4Fragment();
                    break;
                }
                case 2: {
                    fragment = new WRQFragment();
                    break;
                }
                case 3: {
                    fragment = new TCQFragment();
                    break;
                }
                case 4: {
                    fragment = new TCQFragmentFull();
                    break;
                }
                default: {
                    fragment = new WordMatchingFragment();
                    break;
                }
            }
            return fragment;
        }


        /**
         * Draws from a weighted pool in which types 0 to 4 appear three times each and type 5
         * once, so a single draw gives each of 0 to 4 a 3/16 chance and word matching 1/16. A draw
         * equal to either of the last two accepted types is redrawn, so no type repeats within
         * three questions in a row. Example: after 2 and then 0, only 1, 3, 4 or 5 can be
         * accepted, and word matching comes up 1 time in 10.
         */
        private int getNextRandomInt(){

            ArrayList<Integer> randPool = new ArrayList<>(
                    Arrays.asList(
                            0,0,0,1,1,1,2,2,2,3,3,3,4,4,4,5
                    )
            );
            int nextRandomInt = randPool.get(random.nextInt(randPool.size()));
            // Prints the first draw to standard output, before any rejection.
            System.out.print(nextRandomInt);
            while((nextRandomInt == lastRandomInt) || (nextRandomInt ==  lastTwoRandomInt)) {
                Log.i("rand", nextRandomInt + " - rejected");
                nextRandomInt = randPool.get(random.nextInt(randPool.size()));
            }
            Log.i("rand", nextRandomInt + " - accepted");
            // Shift the history: the previous pick becomes the second-last.
            lastTwoRandomInt = lastRandomInt;
            lastRandomInt = nextRandomInt;
            return nextRandomInt;
        }
        /**
         * Clears the audio history so that the next session's first clip plays. It then swaps in
         * ResultFragment, unless this fragment is on its way out or detached.
         */
        private void showResults() {
            Settings.getInstance().last2AudioNameString = "";
            Settings.getInstance().lastAudioNameString = "";
            if (!isRemoving() && !isDetached()) {
                progressBar.setVisibility(View.GONE);
                Bundle args = new Bundle();
                args.putSerializable("section", section);
                Fragment fragment = new ResultFragment();
                fragment.setArguments(args);
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("section_name", section.getText());
                    params.put("section_id", "" + section.getId());
                    params.put("base_lang", App.get().getBaseLang());
                    params.put("foreign_lang", App.get().getForeignLang());
                    AnalyticsManager.getInstance().trackEvent("Section Quiz Result", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Checked again because getFragmentManager() returns null once the fragment is no
                // longer attached.
                if (!isRemoving() && getFragmentManager() != null)
                    getFragmentManager().beginTransaction().replace(R.id.quiz_container, fragment).commit();

            }
        }
    }

    /**
     * Shared base of the question fragments. onCreate reads the topic, item id and state that
     * SectionQuizFragment.nextQuiz put in, and loads the topic's phrase pairs. Subclasses build
     * their views from these in onViewCreated, using each pair's first item for text, phonetics
     * and audio and the second item for its text.
     */
    public static class BaseFragment extends Fragment {
        private Topic topic;
        private Random random;
        private Handler handler;
        private int itemId;
        /**
         * Subclasses remove from or reorder the list returned by getPhrases in place.
         */
        private List<Pair<Item, Item>> phrases;
        /**
         * Deck state of the scheduled item from QuizProgress; isNewDeck compares it with
         * STATE_NEW.
         */
        private int state;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Bundle args = getArguments();
            topic = (Topic) args.getSerializable("topic");
            itemId = args.getInt("item_id");
            state = args.getInt("state");
            random = new Random(System.currentTimeMillis());
            handler = new Handler();

            ItemsDb itemsDb = ItemsDb.getInstance();
            phrases = itemsDb.getItemPairs(topic, App.get().getForeignLang(), App.get().getBaseLang());
        }

        /**
         * Shows a big check or cross centred in the layout's view_quiz group, so every subclass
         * layout needs a ViewGroup with that id. The icon starts hidden, becomes visible when the
         * appear animation starts and is removed when it ends. The matching sound then plays.
         */
        protected void showGrade(boolean isCorrect) {
            final ImageView imageView = new ImageView(getActivity());
            if (isCorrect) {
                imageView.setImageResource(R.drawable.quiz_icon_checkmark_big);
            } else {
                imageView.setImageResource(R.drawable.quiz_icon_crossmark_big);
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            imageView.setVisibility(View.GONE);

            ViewGroup parentView = (ViewGroup) getView().findViewById(R.id.view_quiz);
            parentView.addView(imageView, lp);

            Animator animator = AnimatorInflater.loadAnimator(getActivity(), R.animator.appear);
            if (animator != null) {
                animator.addListener(new AnimatorAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The next question may already have replaced this fragment by the end of
                        // the animation, so the view is looked up again and may be gone.
                        if (getView() != null) {
                            ViewGroup parentView = (ViewGroup) getView().findViewById(R.id.view_quiz);
                            if (parentView != null) {
                                parentView.removeView(imageView);
                            }
                        }
                    }
                });
                animator.setTarget(imageView);
                animator.start();
            }
            playEffect(isCorrect);
        }

        /**
         * Correct answers play the Complete effect and wrong ones play the TimeUp effect.
         */
        protected void playEffect(boolean isCorrect) {
            if (isCorrect) {
                AudioUtils.getInstance().playEffect(AudioUtils.SoundEffect.Complete);
            } else {
                AudioUtils.getInstance().playEffect(AudioUtils.SoundEffect.TimeUp);
            }
        }

        public Topic getTopic() {
            return topic;
        }

        public Random getRandom() {
            return random;
        }

        public Handler getHandler() {
            return handler;
        }

        public List<Pair<Item, Item>> getPhrases() {
            return phrases;
        }

        public int getItemId() {
            return itemId;
        }

        /**
         * True when the scheduled item's deck state is STATE_NEW.
         */
        public boolean isNewDeck() {
            return state == QuizProgress.STATE_NEW;
        }

        /**
         * Linear search on the first item's id; it gives null when the id is not in the topic. The
         * subclasses use the result without a null check, so item_id must belong to the loaded
         * topic.
         */
        public Pair<Item, Item> getPairById(int id) {
            for (Pair<Item, Item> phrase : getPhrases()) {
                Item item = phrase.first;
                if (item.getId() == id) {
                    return phrase;
                }
            }
            return null;
        }
    }

    /**
     * Two-choice question: the scheduled pair and one other pair go into a shuffled list, and the
     * user taps the matching entry. A wrong tap only shows the cross and leaves the list enabled
     * for another try. Only a correct tap posts SectionQuizFinishedEvent, so the event from here
     * always carries true.
     */
    public static class MCQ2Fragment extends BaseFragment implements AdapterView.OnItemClickListener {
        @InjectView(R.id.text)
        TextView textView;

        @InjectView(R.id.list)
        ListView listView;

        private Pair<Item, Item> selected;
        private MultiChoiceQuizAdapter adapter;
        private boolean isCorrectAnswer = true;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_sectionquiz_mcq, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ButterKnife.inject(this, view);
            setListView(true);
            // The scheduled pair is taken out so that it can't also be picked as the wrong choice.
            selected = getPairById(getItemId());
            getPhrases().remove(selected);

            // The wrong choice is the first remaining pair in list order, not a random one;
            // subList(0, 1) needs the topic to hold at least two pairs.
            ArrayList<Pair<Item, Item>> choices = new ArrayList<>(getPhrases().subList(0, 1));
            choices.add(selected);
            Collections.shuffle(choices);

            adapter = new MultiChoiceQuizAdapter(choices);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            // The prompt is the text of the scheduled pair's second item.
            textView.setText(selected.second.getText());
        }

        public void setListView(boolean set) {
            listView.setEnabled(set);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            ButterKnife.reset(this);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Compares by reference with the object the adapter returns for the tapped row, so a
            // tap counts as correct only if the adapter hands back the same pair instance it was
            // given.
            boolean isCorrect = selected == adapter.getItem(position);
            showGrade(isCorrect);
            isCorrectAnswer = isCorrect;
            // A wrong tap posts nothing, and the question stays until it is answered correctly or
            // the time runs out.
            if (isCorrect) {
                EventBus.getDefault().post(new SectionQuizFinishedEvent(getItemId(), isCorrectAnswer));
                setListView(false);
            }
        }
    }

    /**
     * Four-choice version of MCQ2Fragment with the same layout: three other pairs join the
     * scheduled one, and wrong taps likewise only show the cross.
     */
    public static class MCQ4Fragment extends BaseFragment implements AdapterView.OnItemClickListener {
        @InjectView(R.id.text)
        TextView textView;

        @InjectView(R.id.list)
        ListView listView;

        private Pair<Item, Item> selected;
        private MultiChoiceQuizAdapter adapter;
        private boolean isCorrectAnswer = true;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_sectionquiz_mcq, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ButterKnife.inject(this, view);
            setListView(true);
            selected = getPairById(getItemId());
            getPhrases().remove(selected);

            // The three wrong choices are the first three remaining pairs; subList(0, 3) needs at
            // least four pairs in the topic.
            ArrayList<Pair<Item, Item>> choices = new ArrayList<>(getPhrases().subList(0, 3));
            choices.add(selected);
            Collections.shuffle(choices);

            adapter = new MultiChoiceQuizAdapter(choices);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            textView.setText(selected.second.getText());
        }

        public void setListView(boolean set) {
            listView.setEnabled(set);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            ButterKnife.reset(this);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            boolean isCorrect = selected == adapter.getItem(position);
            showGrade(isCorrect);
            isCorrectAnswer = isCorrect;
            if (isCorrect) {
                EventBus.getDefault().post(new SectionQuizFinishedEvent(getItemId(), isCorrectAnswer));
                setListView(false);
            }
        }
    }

    /**
     * Two-button question. It shows the scheduled pair's first item with its phonetics and plays
     * its clip. The two buttons carry, in random order, its second text and that of one random
     * other pair. As in the choice questions, a wrong press only shows the cross.
     */
    public static class TCQFragment extends BaseFragment {
        @InjectView(R.id.text1)
        TextView text1;

        @InjectView(R.id.text2)
        TextView text2;

        @InjectView(R.id.button1)
        Button button1;

        @InjectView(R.id.button2)
        Button button2;

        /**
         * True when button1 holds the correct answer; otherwise button2 holds it.
         */
        private boolean isFirst;
        private Pair<Item, Item> selected;
        private boolean isCorrectAnswer = true;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_sectionquiz_tcq, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ButterKnife.inject(this, view);
            setButton(true);
            selected = getPairById(getItemId());
            // Removing the scheduled pair first keeps the random other pair from being the answer
            // itself. nextInt needs at least one pair left, so the topic needs two.
            getPhrases().remove(selected);
            Pair<Item, Item> other = getPhrases().get(getRandom().nextInt(getPhrases().size()));

            isFirst = getRandom().nextBoolean();
            Item item = selected.first;
            text1.setText(selected.first.getText());
            text2.setText(selected.first.getPhonetics());

            if (isFirst) {
                button1.setText(selected.second.getText());
                button2.setText(other.second.getText());
            } else {
                button1.setText(other.second.getText());
                button2.setText(selected.second.getText());
            }
            // The clip plays only if it is not one of the last two clips played by any question;
            // the play button can still play it. Example: with clips A, B, A in a row, the second
            // A stays silent because it matches the second-last name.
            if ((!Settings.getInstance().lastAudioNameString.equals(item.getAudio())) &&
                    (!Settings.getInstance().last2AudioNameString.equals(item.getAudio()))) {
                AudioUtils.getInstance().playAudio(item.getAudio());
            }

            // The shared history shifts whether or not the clip played, so a silenced clip still
            // counts as the latest one.
            Settings.getInstance().last2AudioNameString = Settings.getInstance().lastAudioNameString;
            Settings.getInstance().lastAudioNameString = item.getAudio();
        }

        public void setButton(boolean set) {
            button1.setEnabled(set);
            button2.setEnabled(set);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            ButterKnife.reset(this);
        }

        @OnClick(R.id.button_play)
        public void onPlayButton() {
            AudioUtils.getInstance().playAudio(selected.first.getAudio());
        }

        @OnClick(R.id.button1)
        public void onButton1Click(View v) {
            showResults(isFirst);
        }

        @OnClick(R.id.button2)
        public void onButton2Click(View v) {
            showResults(!isFirst);
        }

        /**
         * Grades the press; only a correct one disables both buttons and posts the finished event.
         */
        private void showResults(boolean isCorrect) {
            showGrade(isCorrect);
            isCorrectAnswer = isCorrect;
            if (isCorrect) {
                setButton(false);
                EventBus.getDefault().post(new SectionQuizFinishedEvent(getItemId(), isCorrectAnswer));
            }
        }
    }

    /**
     * Six-button variant. The answer is the scheduled phrase, and the buttons list the phrases'
     * second texts in list order.
     */
    public static class TCQFragmentFull extends BaseFragment {
        @InjectView(R.id.text1)
        TextView text1;

        @InjectView(R.id.text2)
        TextView text2;

        @InjectView(R.id.button1)
        Button button1;

        @InjectView(R.id.button2)
        Button button2;

        @InjectView(R.id.button3)
        Button button3;

        @InjectView(R.id.button4)
        Button button4;

        @InjectView(R.id.button5)
        Button button5;

        @InjectView(R.id.button6)
        Button button6;

        private int positionTrueNumber;
        private Pair<Item, Item> selected;
        private boolean isCorrectAnswer = true;
        private boolean is4Phrases;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_sectionquiz_tcq_full, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ButterKnife.inject(this, view);
            setButton(true);

            // With four or fewer phrases only four buttons are used and the last two are hidden;
            // with five, only the last is hidden. The topic needs at least four phrases.
            if (getPhrases().size() <= 4) {
                is4Phrases = true;
            } else {
                is4Phrases = false;
            }
            // The scheduled item's index is the button number minus one, so index 0 is button1
            // and index 5 is button6. Example: index 2 makes only button3 correct.
            positionTrueNumber = getPhrases().indexOf(getPairById(getItemId()));
            // Past the sixth phrase the item has no button: it changes places with one of the six.
            if (positionTrueNumber > 5) {
                // Example: with eight phrases and the item at index 7, nextInt(6) returning 2
                // swaps indexes 7 and 2. The item moves to index 2, so button3 is correct, and the
                // phrase that was at index 2 gets no button. The swap changes the list in place.
                Collections.swap(getPhrases(), positionTrueNumber, getRandom().nextInt(6));
                positionTrueNumber = getPhrases().indexOf(getPairById(getItemId()));
            }

            // Unlike the two-button question, the scheduled pair stays in the list, since one of
            // the buttons shows it.
            selected = (getPhrases().get(positionTrueNumber));

            Item item = selected.first;
            text1.setText(selected.first.getText());
            text2.setText(selected.first.getPhonetics());

            button1.setText(getPhrases().get(0).second.getText());
            button2.setText(getPhrases().get(1).second.getText());
            button3.setText(getPhrases().get(2).second.getText());
            button4.setText(getPhrases().get(3).second.getText());
            if (!is4Phrases) {
                button5.setText(getPhrases().get(4).second.getText());
                if (getPhrases().size() > 5) {
                    button6.setText(getPhrases().get(5).second.getText());
                } else {
                    button6.setVisibility(View.GONE);
                }
            } else {
                button5.setVisibility(View.GONE);
                button6.setVisibility(View.GONE);
            }

            // The same shared audio history rule as in TCQFragment: a clip among the last two
            // played stays silent.
            if ((!Settings.getInstance().lastAudioNameString.equals(item.getAudio())) &&
                    (!Settings.getInstance().last2AudioNameString.equals(item.getAudio()))) {
                AudioUtils.getInstance().playAudio(item.getAudio());
            }

            Settings.getInstance().last2AudioNameString = Settings.getInstance().lastAudioNameString;
            Settings.getInstance().lastAudioNameString = item.getAudio();
        }

        /**
         * Disabling also reaches the hidden buttons, which has no visible effect.
         */
        public void setButton(boolean set) {
            button1.setEnabled(set);
            button2.setEnabled(set);
            button3.setEnabled(set);
            button4.setEnabled(set);
            button5.setEnabled(set);
            button6.setEnabled(set);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            ButterKnife.reset(this);
        }

        @OnClick(R.id.button_play)
        public void onPlayButton() {
            AudioUtils.getInstance().playAudio(selected.first.getAudio());
        }

        @OnClick(R.id.button1)
        public void onButton1Click(View v) {
            showResults(positionTrueNumber == 0);
        }

        @OnClick(R.id.button2)
        public void onButton2Click(View v) {
            showResults(positionTrueNumber == 1);
        }

        @OnClick(R.id.button3)
        public void onButton3Click(View v) {
            showResults(positionTrueNumber == 2);
        }

        @OnClick(R.id.button4)
        public void onButton4Click(View v) {
            showResults(positionTrueNumber == 3);
        }

        @OnClick(R.id.button5)
        public void onButton5Click(View v) {
            showResults(positionTrueNumber == 4);
        }

        @OnClick(R.id.button6)
        public void onButton6Click(View v) {
            showResults(positionTrueNumber == 5);
        }

        /**
         * Same grading as the two-button question: a wrong press only shows the cross, while a
         * correct one disables all six buttons and posts the event, which therefore always carries
         * true.
         */
        private void showResults(boolean isCorrect) {
            showGrade(isCorrect);
            isCorrectAnswer = isCorrect;
            if (isCorrect) {
                setButton(false);
                EventBus.getDefault().post(new SectionQuizFinishedEvent(getItemId(), isCorrectAnswer));
            }
        }
    }

    /**
     * Right-or-wrong question. It shows a random pair's first item with its phonetics and plays
     * its clip, next to the scheduled pair's second text. The checkmark is correct when the random
     * pair is the scheduled one, and the crossmark otherwise. As elsewhere, only a correct press
     * posts the finished event.
     */
    public static class WRQFragment extends BaseFragment {
        @InjectView(R.id.text1)
        TextView text1;

        @InjectView(R.id.text2)
        TextView text2;

        @InjectView(R.id.text)
        TextView text;

        @InjectView(R.id.button_checkmark)
        ImageButton checkmarkButton;

        @InjectView(R.id.button_crossmark)
        ImageButton crossmarkButton;


        private Pair<Item, Item> randomItem;
        private boolean isCorrectAnswer = true;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_sectionquiz_wrq, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ButterKnife.inject(this, view);
            // The random pick can be the scheduled pair itself, with a chance of 1/n for a topic
            // of n pairs; with five pairs, one question in five expects the checkmark.
            randomItem = getPhrases().get(getRandom().nextInt(getPhrases().size()));
            text1.setText(randomItem.first.getText());
            text2.setText(randomItem.first.getPhonetics());
            setImageButton(true);


            // The clip is that of the random pair, not the scheduled one, so it matches what text1
            // shows.
            Item item = randomItem.first;
            // Only the second text of the scheduled pair is shown; getPairById must find it.
            Pair<Item, Item> selectedItem = getPairById(getItemId());
            text.setText(selectedItem.second.getText());
            if ((!Settings.getInstance().lastAudioNameString.equals(item.getAudio())) &&
                    (!Settings.getInstance().last2AudioNameString.equals(item.getAudio()))) {
                AudioUtils.getInstance().playAudio(item.getAudio());
            }

            Settings.getInstance().last2AudioNameString = Settings.getInstance().lastAudioNameString;
            Settings.getInstance().lastAudioNameString = item.getAudio();
        }

        public void setImageButton(boolean set) {
            checkmarkButton.setEnabled(set);
            crossmarkButton.setEnabled(set);
        }


        @Override
        public void onDestroyView() {
            super.onDestroyView();
            ButterKnife.reset(this);
        }

        @OnClick(R.id.button_play)
        public void onPlayButton() {
            AudioUtils.getInstance().playAudio(randomItem.first.getAudio());
        }

        @OnClick(R.id.button_checkmark)
        public void onCheckmarkButton(View v) {
            // Compares item ids, not pair references, to decide whether the shown pair is the
            // scheduled one.
            showResults(randomItem.first.getId() == getItemId());
        }

        @OnClick(R.id.button_crossmark)
        public void onCrossmarkButton(View v) {
            showResults(randomItem.first.getId() != getItemId());
        }


        private void showResults(boolean isCorrect) {
            showGrade(isCorrect);
            isCorrectAnswer = isCorrect;
            if (isCorrect) {
                setImageButton(false);
                EventBus.getDefault().post(new SectionQuizFinishedEvent(getItemId(), isCorrectAnswer));
            }
        }

    }

    /**
     * Drag-and-drop question over every pair of the topic. First items are cards in a left column
     * and second texts are slots in a right column, each list shuffled on its own. Cards can be
     * dropped into any empty slot or empty card container. Once every slot holds a card, the
     * matches are graded and one finished event is posted, counted as correct when at least one
     * card sits in its own slot.
     */
    public static class WordMatchingFragment extends BaseFragment implements View.OnTouchListener, View.OnDragListener {
        @InjectView(R.id.text)
        TextView textView;

        @InjectView(R.id.view_quiz)
        RelativeLayout containerView;

        /**
         * Pairs in the order of the left column of cards and of the right column of slots.
         */
        private List<Pair<Item, Item>> sources = new ArrayList<>();
        private List<Pair<Item, Item>> targets = new ArrayList<>();
        private List<View> sourceViews = new ArrayList<>();
        private List<View> targetViews = new ArrayList<>();
        /**
         * The drag handles of the cards; getDraggableChild uses this list to tell a card from the
         * other children of a container.
         */
        private List<View> draggableViews = new ArrayList<>();
        private boolean isCorrectAnswer = true;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_sectionquiz_word_matching, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ButterKnife.inject(this, view);
            sources.addAll(getPhrases());
            targets.addAll(getPhrases());
            Collections.shuffle(sources);
            Collections.shuffle(targets);

            // Reshuffles until the top card and the top slot hold different pairs. The check is by
            // reference and needs at least two pairs, since a single pair always comes first in
            // both lists.
            while (sources.get(0) == targets.get(0)) {
                Collections.shuffle(targets);
            }
            setupViews();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            ButterKnife.reset(this);
        }

        /**
         * Rebuilds both columns from scratch. RelativeLayout's BELOW rule refers to view ids, so
         * each card and slot gets a generated id and is placed below the one before it; the slot
         * column is also aligned to the right edge.
         */
        public void setupViews() {
            textView.setText(App.get().getLocalizedString("SectionQuiz_WMQ_Message"));

            containerView.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getActivity());

            int widthView = getResources().getDimensionPixelSize(R.dimen.match_card_width);
            int heightView = getResources().getDimensionPixelSize(R.dimen.match_card_height);
            int bottomMargin = getResources().getDimensionPixelOffset(R.dimen.match_card_margin);

            sourceViews.clear();
            draggableViews.clear();
            for (Pair<Item, Item> pair : sources) {
                View view = inflater.inflate(R.layout.view_phrase_source, containerView, false);
                view.setId(ViewIdGenerator.generateViewId());
                PhraseView.Source source = new PhraseView.Source(view);
                AutofitHelper.create(source.phrase);
                AutofitHelper.create(source.phonetic);
                source.phrase.setText(pair.first.getText());
                source.phonetic.setText(pair.first.getPhonetics());

                RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(widthView, heightView);
                lparams.setMargins(0, 0, 0, bottomMargin);
                // The first card has no BELOW rule and sits at the top, and every later card goes
                // below the one added before it.
                if (!sourceViews.isEmpty()) {
                    View belowView = sourceViews.get(sourceViews.size() - 1);
                    lparams.addRule(RelativeLayout.BELOW, belowView.getId());
                }

                containerView.addView(view, lparams);

                // Touching the handle starts a drag. source.view also listens for drops, so a card
                // can go back into an empty card container.
                source.draggable.setOnTouchListener(this);
                source.view.setOnDragListener(this);
                sourceViews.add(view);
                draggableViews.add(source.draggable);
                // The handle carries its pair as its tag, and grading compares that tag by
                // reference with the slot's tag.
                source.draggable.setTag(pair);
            }

            targetViews.clear();
            for (Pair<Item, Item> pair : targets) {
                View view = inflater.inflate(R.layout.view_phrase_target, containerView, false);
                view.setId(ViewIdGenerator.generateViewId());
                PhraseView.Target target = new PhraseView.Target(view);
                AutofitHelper.create(target.text);
                target.text.setText(pair.second.getText());

                RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(widthView, heightView);
                lparams.setMargins(0, 0, 0, bottomMargin);
                lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                if (!targetViews.isEmpty()) {
                    View belowView = targetViews.get(targetViews.size() - 1);
                    lparams.addRule(RelativeLayout.BELOW, belowView.getId());
                }

                containerView.addView(view, lparams);
                view.setOnDragListener(this);
                targetViews.add(view);
                view.setTag(pair);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A drag starts as soon as the finger goes down, with the touched view as local state
            // so that onDrag moves that same view; onDrag never reads the clip data.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                v.startDrag(data, shadowBuilder, v, 0);
            }
            return true;
        }

        @Override
        public boolean onDrag(View view, DragEvent event) {
            ViewGroup v = (ViewGroup) view;
            switch (event.getAction()) {
                case DragEvent.ACTION_DROP:
                    // A drop into a container that already holds a card is ignored, and the card
                    // stays where it was.
                    if (isDropEnabled(v)) {
                        View dropView = (View) event.getLocalState();
                        // The card is detached from its current parent before being added to the
                        // target, since a view can have only one parent; it then fills the target.
                        ViewGroup owner = (ViewGroup) dropView.getParent();
                        owner.removeView(dropView);
                        ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        v.addView(dropView, lparams);

                        if (isFinished()) {
                            showResults();
                        }
                    }
                    break;
            }
            // Returning true for every event, including ACTION_DRAG_STARTED, keeps this view
            // receiving the later events of the drag, among them the drop.
            return true;
        }

        /**
         * Grades each slot, removes the card column and puts a check or cross for each slot in its
         * place, each icon below the last. Each icon then slides right and its slot left by one
         * card height, over 120 ms and all together.
         */
        private void showResults() {
            List<Boolean> results = new ArrayList<>();
            for (View view : targetViews) {
                ViewGroup viewGroup = (ViewGroup) view;
                View child = getDraggableChild(viewGroup);
                // A slot matches only when its card carries the very pair object the slot was
                // tagged with, which works because both columns were filled from the same list.
                results.add((child != null) && (child.getTag() == viewGroup.getTag()));
            }

            for (View view : sourceViews) {
                containerView.removeView(view);
            }

            int size = getResources().getDimensionPixelSize(R.dimen.match_card_height);
            int bottomMargin = getResources().getDimensionPixelOffset(R.dimen.match_card_margin);

            int path = size;
            int duration = 120;

            boolean first = true;
            int lastId = 0;
            List<Animator> animators = new ArrayList<>();
            for (int i = 0; i < results.size(); i++) {
                boolean result = results.get(i);
                ImageView iv = new ImageView(getActivity());
                iv.setId(ViewIdGenerator.generateViewId());
                iv.setImageResource(result ? R.drawable.quiz_icon_checkmark_big : R.drawable.quiz_icon_crossmark_big);

                RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(size, size);
                lparams.setMargins(0, 0, 0, bottomMargin);
                if (!first) {
                    lparams.addRule(RelativeLayout.BELOW, lastId);
                }
                containerView.addView(iv, lparams);
                first = false;
                lastId = iv.getId();

                Animator a1 = ObjectAnimator.ofFloat(iv, "x", iv.getX() + path).setDuration(duration);

                View targetView = targetViews.get(i);
                Animator a2 = ObjectAnimator.ofFloat(targetView, "x", targetView.getX() - path).setDuration(duration);

                animators.add(a1);
                animators.add(a2);
            }

            AnimatorSet animator = new AnimatorSet();
            animator.playTogether(animators);
            animator.start();

            // Counts as correct when at least one slot is matched. Example: four slots with one
            // right card still post true.
            boolean isCorrect = Collections2.filter(results, new Predicate<Boolean>() {
                @Override
                public boolean apply(Boolean input) {
                    return input;
                }
            }).size() > 0;
            isCorrectAnswer = isCorrect;
            // One event reports the whole board under the scheduled item's id.
            EventBus.getDefault().post(new SectionQuizFinishedEvent(getItemId(), isCorrectAnswer));
            playEffect(isCorrect);
        }

        /**
         * True when no slot is left without a card.
         */
        private boolean isFinished() {
            Collection<View> collection = Collections2.filter(targetViews, new Predicate<View>() {
                @Override
                public boolean apply(View input) {
                    ViewGroup v = (ViewGroup) input;
                    return getDraggableChild(v) == null;
                }
            });
            return collection.isEmpty();
        }

        private boolean isDropEnabled(ViewGroup view) {
            return getDraggableChild(view) == null;
        }

        /**
         * Gives the first child that is a registered card handle, or null when there is none;
         * other children of the container are skipped.
         */
        private View getDraggableChild(ViewGroup view) {
            View result = null;
            for (int i = 0; i < view.getChildCount(); i++) {
                result = view.getChildAt(i);
                if ((result != null) && draggableViews.contains(result)) {
                    break;
                }
                result = null;
            }
            return result;
        }
    }

    /**
     * Lists per-item progress after a session and decides what happens next. If QuizProgress
     * reports recently completed items, it first lists only those items and clears that record, so
     * a following ResultFragment shows the full list. Next then moves on to that full list, to a
     * congratulations view when the section is completed, or back to the quiz through
     * SectionQuizTryAgainEvent.
     */
    public static class ResultFragment extends ListFragment {
        @InjectView(R.id.text)
        TextView textView;

        @InjectView(R.id.text1)
        TextView text1View;

        @InjectView(R.id.text2)
        TextView text2View;

        @InjectView(R.id.view_congrat)
        View congratulationsView;

        @InjectView(R.id.button_next)
        Button nextButton;

        @InjectView(R.id.view_title)
        View titleContainerView;

        @InjectView(R.id.title)
        TextView titleView;

        @InjectView(R.id.icon)
        ImageView iconView;

        private Section section;
        private QuizProgress quizProgess;
        /**
         * True when this instance lists only the recently completed items; it decides both the
         * header and what Next does.
         */
        private boolean showRecentlyCompleted;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            section = (Section) getArguments().getSerializable("section");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_sectionquiz_results, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ButterKnife.inject(this, view);

            quizProgess = QuizProgressManager.getInstance().getOrCreate(
                    App.get().getForeignLang(), section);

            // All pairs of every topic in the section, in topic order.
            List<Pair<Item, Item>> allItems = new ArrayList<>();
            for (Topic topic : section.getTopics()) {
                List<Pair<Item, Item>> items = ItemsDb.getInstance().getItemPairs(
                        topic, App.get().getForeignLang(), App.get().getBaseLang());
                allItems.addAll(items);
            }

            final List<QuizProgress.Progress> recentlyCompleted = quizProgess.getRecentlyCompleted();
            showRecentlyCompleted = !recentlyCompleted.isEmpty();

            if (showRecentlyCompleted) {
                // Keeps the pairs whose first item id appears among the recently completed
                // entries, checking each pair against the whole list.
                Collection<Pair<Item, Item>> filtered = Collections2.filter(allItems, new Predicate<Pair<Item, Item>>() {
                    @Override
                    public boolean apply(Pair<Item, Item> input) {
                        for (QuizProgress.Progress progress : recentlyCompleted) {
                            if (input.first.getId() == progress.itemId) {
                                return true;
                            }
                        }
                        return false;
                    }
                });
                setListAdapter(new QuizProgressAdapter(
                        new ArrayList<>(filtered), recentlyCompleted));
                // Clearing right after building the list means the next ResultFragment sees no
                // recent items and lists everything; updateAndNotify follows, as after each
                // answer.
                quizProgess.clearRecentlyCompleted();
                QuizProgressManager.getInstance().updateAndNotify(quizProgess);
            } else {
                // Without recent items, the whole section is listed against the full progress
                // list.
                setListAdapter(new QuizProgressAdapter(allItems, quizProgess.getProgressList()));
            }


            if (showRecentlyCompleted) {
                textView.setVisibility(View.VISIBLE);
                titleContainerView.setVisibility(View.GONE);
                textView.setText(App.get().getLocalizedString("SectionQuiz_NewAchievements_Message"));
                nextButton.setText(App.get().getLocalizedString("ButtonText_Next"));
            } else {
                textView.setVisibility(View.GONE);
                titleContainerView.setVisibility(View.VISIBLE);
                titleView.setText(section.getText());
                Drawable d = ImageUtils.getDrawable(iconView, section.getIcon());
                if (d != null) {
                    iconView.setImageDrawable(d);
                } else {
                    iconView.setImageDrawable(null);
                }
                // A completed section offers Next, which leads to the congratulations view;
                // otherwise Try Again restarts the quiz.
                if (quizProgess.isCompleted()) {
                    nextButton.setText(App.get().getLocalizedString("ButtonText_Next"));
                } else {
                    nextButton.setText(App.get().getLocalizedString("ButtonText_TryAgain"));
                }
            }
            // Announces on the bus that progress has changed, once each time a result list is
            // built.
            EventBus.getDefault().post(new SectionQuizProgressUpdated());
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            ButterKnife.reset(this);
        }

        /**
         * Tag 1 is set only by showCongratulationsView on single-pane screens, so the OK press
         * after the congratulations posts SectionQuizCompletedEvent and the activity finishes.
         */
        @OnClick(R.id.button_next)
        public void onNextClick(View view) {
            if ((nextButton.getTag() == null) || (!nextButton.getTag().equals(1))) {
                if (showRecentlyCompleted) {
                    Bundle args = new Bundle();
                    args.putSerializable("section", section);
                    Fragment fragment = new ResultFragment();
                    fragment.setArguments(args);
                    // A new ResultFragment replaces this one; with the recent record already
                    // cleared, it shows the whole section.
                    getFragmentManager().beginTransaction().replace(R.id.quiz_container, fragment).commit();
                } else if (quizProgess.isCompleted()) {
                    showCongratulationsView();
                } else {
                    // SectionQuizFragment handles this by restarting the countdown, and its first
                    // question replaces this fragment.
                    EventBus.getDefault().post(new SectionQuizTryAgainEvent());
                }
            } else {
                EventBus.getDefault().post(new SectionQuizCompletedEvent());
            }
        }

        private void showCongratulationsView() {
            getListView().setVisibility(View.GONE);
            text1View.setText(App.get().getLocalizedString("Text_Congrats"));
            text2View.setText(App.get().getLocalizedString("SectionQuiz_Congrats_Message"));
            congratulationsView.setVisibility(View.VISIBLE);
            // On two-pane screens the button is hidden but keeps its space, and the
            // congratulations stay. Otherwise it becomes OK and is tagged, so the next press ends
            // the activity.
            if (App.get().isTwoPane()) {
                nextButton.setVisibility(View.INVISIBLE);
            } else {
                nextButton.setText(App.get().getLocalizedString("ButtonText_OK"));
                nextButton.setTag(1);
            }
        }
    }
}
