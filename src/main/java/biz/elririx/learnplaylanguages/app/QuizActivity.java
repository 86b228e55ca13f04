/*
 * Runs a twelve-question quiz round for one topic and reports completion to the calling screen.
 * The activity adds QuizFragment, which records one result per question for its icon page
 * indicator and swaps a randomly chosen question fragment (picture, true/false or multiple choice)
 * into quiz_container. Fragments talk back only over EventBus: each answer tap posts
 * QuizAnsweredEvent, the success screen posts QuizFinishedEvent and the fail screen posts
 * QuizTryAgainEvent. Question fragments also share process-wide state: a static id of the last
 * chosen item and two recent audio names kept on the Settings singleton.
 */
package biz.elririx.learnplaylanguages.app;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;
import biz.elririx.learnplaylanguages.db.ItemsDb;
import biz.elririx.learnplaylanguages.db.model.Item;
import biz.elririx.learnplaylanguages.db.model.Topic;
import biz.elririx.learnplaylanguages.events.QuizAnsweredEvent;
import biz.elririx.learnplaylanguages.events.QuizFinishedEvent;
import biz.elririx.learnplaylanguages.events.QuizTryAgainEvent;
import biz.elririx.learnplaylanguages.events.SetTopicTitleEvent;
import biz.elririx.learnplaylanguages.singleton.AnalyticsManager;
import biz.elririx.learnplaylanguages.singleton.ProgressManager;
import biz.elririx.learnplaylanguages.singleton.Settings;
import biz.elririx.learnplaylanguages.ui.AnimatorAdapter;
import biz.elririx.learnplaylanguages.ui.MultiChoiceQuizAdapter;
import biz.elririx.learnplaylanguages.utils.AudioUtils;
import biz.elririx.learnplaylanguages.utils.Collections2;
import biz.elririx.learnplaylanguages.utils.ImageUtils;
import biz.elririx.learnplaylanguages.utils.Predicate;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class QuizActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        // Clears the two-slot history of recently auto-played audio names that question fragments
        // check, so audio heard before this screen does not silence the first questions.
        Settings.getInstance().last2AudioNameString="";
        Settings.getInstance().lastAudioNameString = "";

        ActionBar actionBar = getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        // On recreation the fragment manager restores QuizFragment by itself, so adding it again
        // would put a second quiz in the container.
        if(savedInstanceState==null) {
            // The launching intent must carry a Topic under "topic"; it is handed on to
            // QuizFragment and its text becomes the title, which dereferences it.
            Topic topic = (Topic) getIntent().getSerializableExtra("topic");
            Bundle args = new Bundle();
            args.putSerializable("topic", topic);
            Fragment f = new QuizFragment();
            f.setArguments(args);
            getFragmentManager().beginTransaction().add(R.id.container, f).commit();

            setTitle(topic.getText());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity listens only between onResume and onPause, so a QuizFinishedEvent posted
        // while it is paused is not handled here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles the success screen's tap: returns RESULT_OK with "completed" set to true and closes
     * the quiz.
     */
    public void onEvent(QuizFinishedEvent event) {
        Intent data = new Intent();
        data.putExtra("completed", true);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Owns a round: picks and shows question fragments, records answers arriving as events, and
     * serves as its own icon adapter so the indicator draws one icon per question slot.
     */
    public static class QuizFragment extends Fragment implements IconPagerAdapter {
        /**
         * Number of slots in a round: the indicator's icon count, the number of results collected
         * before the round ends, and the score needed for success.
         */
        public static final int QUIZ_COUNT = 12;

        private Topic topic;
        private Random random;

        @InjectView(R.id.page_indicator)
        IconPageIndicator pageIndicator;

        /**
         * One entry per answered question, in order: whether that question's first tap was right.
         * Its size drives both the indicator icons and the end of the round.
         */
        private List<Boolean> results = new ArrayList<Boolean>();

        /**
         * Question type drawn last; -1 matches no type, so the first draw is accepted as is.
         */
        private int lastRandom = -1;

        /**
         * Set once in onViewCreated and not reset on try again, so the reported round time counts
         * from when this view was created.
         */
        public long startQuizTime;

        public long endQuizTime;

        /**
         * Stored progress value for the topic. showResults sets it to 5 after a perfect round and
         * to 4 after any other, but never lowers a 5.
         */
        private int playProgress;

        /**
         * Created in onCreate on the main thread, so the delayed moves to the next question or the
         * results run there.
         */
        private Handler handler;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A topic argument is required, as later steps call topic.getText() and topic.getId().
            if(getArguments().containsKey("topic")) {
                topic = (Topic) getArguments().getSerializable("topic");
            }
            handler = new Handler();

            EventBus.getDefault().post(new SetTopicTitleEvent(topic));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_quiz, container, false);
            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ButterKnife.inject(this, view);

            // Registered for the lifetime of the view, matching the unregister in onDestroyView,
            // because both event handlers touch pageIndicator.
            EventBus.getDefault().register(this);

            // Any exception while building or sending the analytics event is only printed, so the
            // quiz still starts.
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("topic_name", topic.getText());
                params.put("topic_id", ""+topic.getId());
                params.put("base_lang", App.get().getBaseLang());
                params.put("foreign_lang", App.get().getForeignLang());
                AnalyticsManager.getInstance().trackEvent("Topic Quiz View", params);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Read now so showResults can decide whether a perfect round earns the medal and what
            // to store back.
            playProgress = ProgressManager.getInstance().topicPlayProgress(topic.getId());

            // The indicator asks this fragment for getCount and getIconResId; notifyDataSetChanged
            // makes it read them again.
            pageIndicator.setIconPagerAdapter(this);
            pageIndicator.notifyDataSetChanged();

            startQuizTime = System.currentTimeMillis();

            random = new Random(System.currentTimeMillis());

            nextQuiz();
        }

        /**
         * Gives a fresh question fragment the topic and swaps it into quiz_container, replacing
         * the previous question or a result screen. It also runs from a runnable posted 800 ms
         * earlier, when the fragment may be detached; getFragmentManager() is then null and
         * nothing is shown.
         */
        private void nextQuiz() {
            BaseFragment quizFragment = createRandomQuizFragment();
            Bundle args = new Bundle();
            args.putSerializable("topic", topic);
            quizFragment.setArguments(args);
            if(getFragmentManager()!=null) {
                getFragmentManager().beginTransaction().replace(R.id.quiz_container, quizFragment).commit();
            }
        }

        /**
         * Maps the draw to a question type: 0 picture, 1 true/false, anything else multiple
         * choice.
         */
        private BaseFragment createRandomQuizFragment() {
            int next = getNextRandom();
            switch (next) {
                case 0:
                    return new PictureQuizFragment();
                case 1:
                    return new BooleanQuizFragment();
                default:
                    return new MultiChoiceFragment();
            }
        }

        /**
         * Draws from 0 to 2 until the value differs from the previous draw, so two questions in a
         * row never share a type. For example, after a 1, draws of 1, 1, 0 return 0.
         */
        private int getNextRandom() {
            int next;
            do {
                next = random.nextInt(3);
            } while(next==lastRandom);
            lastRandom = next;
            return next;
        }


        @Override
        public void onDestroyView() {
            super.onDestroyView();
            EventBus.getDefault().unregister(this);
            ButterKnife.reset(this);
        }

        /**
         * Posted by the fail screen: empties the results so every icon returns to a placeholder,
         * and puts a new question in place of that screen. playProgress and startQuizTime are
         * kept.
         */
        public void onEvent(QuizTryAgainEvent event) {
            results.clear();
            pageIndicator.notifyDataSetChanged();
            nextQuiz();
        }

        /**
         * Only an event whose flag is still true adds an entry. A correct answer moves on after
         * 800 ms, so the grade animation can play first. A wrong answer leaves the same quiz open
         * for another try. The answer that adds the last of QUIZ_COUNT entries shows the results
         * 800 ms later, whatever it was; later taps in that round add nothing.
         */
        public void onEvent(final QuizAnsweredEvent event) {
            // Question fragments clear their flag only after a wrong tap and block taps after a
            // right one, so the entry added here records whether the question's first tap was
            // right.
            if(event.isFirstAnswerCorrect) {
                results.add(event.isCorrect);
            }
            pageIndicator.notifyDataSetChanged();

            // Example: with five entries, a wrong first tap makes six and shows the sixth icon as
            // incorrect; the posted runnable checks isCorrect and does nothing, so the same
            // question stays. A later right tap adds no entry but schedules nextQuiz.
            if(results.size() < QUIZ_COUNT) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (event.isCorrect) {
                            nextQuiz();
                        }
                    }
                }, 800);
            } else if (event.isFirstAnswerCorrect) {
                // Only the event that filled the last slot gets here; a later tap on that question
                // carries a false flag and lands in neither branch.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showResults();
                    }
                }, 800);
            }
        }

        /**
         * Runs from a delayed post, so it first checks that the fragment is not being removed or
         * detached.
         */
        private void showResults() {
            if(!isRemoving() && !isDetached()) {
                // The predicate accepts only true entries, and the size of the filtered collection
                // serves as the score.
                Collection<Boolean> corrects = Collections2.filter(results, new Predicate<Boolean>() {
                    @Override
                    public boolean apply(Boolean input) {
                        return input;
                    }
                });

                // Success needs all twelve first taps right. Example: stored 3 and 12 of 12 shows
                // the medal and stores 5; stored 5 and 12 of 12 stores 5 with no medal; 11 of 12
                // stores 4 unless 5 was stored.
                boolean isQuizFinishedSuccessful = corrects.size() == QUIZ_COUNT;
                boolean showMedal = isQuizFinishedSuccessful && playProgress != 5;

                Fragment nextFragment;
                if(isQuizFinishedSuccessful) {
                    nextFragment = new QuizSuccessFragment();
                    playProgress = 5;
                } else {
                    nextFragment = new QuizFailFragment();
                    if(playProgress != 5) {
                        playProgress = 4;
                    }
                }
                Bundle args = new Bundle();
                // Result screens read "first" as the score and "second" as the total; only the
                // success screen reads the medal flag and topic.
                args.putInt("first", corrects.size());
                args.putInt("second", QUIZ_COUNT);
                args.putBoolean("show_medal", showMedal);
                args.putSerializable("topic", topic);

                nextFragment.setArguments(args);
                if(!isRemoving() && getFragmentManager() !=null) {
                    getFragmentManager().beginTransaction().replace(R.id.quiz_container, nextFragment).commit();
                }

                // The outcome is stored after every round, success or not, even when the
                // transaction above was skipped.
                ProgressManager.getInstance().topicPlayedInMode(topic.getId(), playProgress);

                endQuizTime = System.currentTimeMillis();

                // Whole seconds, truncated: 95,400 ms gives 95.
                int timeElapsed = (int) ((endQuizTime - startQuizTime) / 1000);

                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("topic_name", topic.getText());
                    params.put("topic_id", "" + topic.getId());
                    params.put("base_lang", App.get().getBaseLang());
                    params.put("foreign_lang", App.get().getForeignLang());
                    params.put("score", "" + corrects.size());
                    params.put("total", "" + QUIZ_COUNT);
                    params.put("time", "" + timeElapsed);
                    AnalyticsManager.getInstance().trackEvent("Topic Quiz Result", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Slots below the results size show that entry's outcome, the rest a placeholder. Example:
         * with results [true, false], index 0 is correct, 1 incorrect and 5 a placeholder.
         */
        @Override
        public int getIconResId(int index) {
            return index < results.size() ?
                    (results.get(index) ?
                            R.drawable.quiz_progress_correct :
                            R.drawable.quiz_progress_incorrect) :
                    R.drawable.quiz_progress_placeholder;
        }

        @Override
        public int getCount() {
            return QUIZ_COUNT;
        }
    }

    /**
     * Shared base of the three question types. onCreate loads the topic's item pairs, shuffles
     * them and takes the first as the question's answer; subclasses read further entries of the
     * same list as wrong choices and call showGrade after each tap.
     */
    public static class BaseFragment extends Fragment {
        private Topic topic;
        /**
         * The code shows the first item's text, phonetics, audio and photo, and the second item's
         * text.
         */
        private List<Pair<Item, Item>> items;
        private Pair<Item, Item> selectedItem;

        /**
         * Static, so it is shared by every question fragment in the process: the id of the first
         * item of the last answer pair, used to avoid asking the same item twice in a row.
         */
        private static int lastId;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if(getArguments().containsKey("topic")) {
                topic = (Topic) getArguments().getSerializable("topic");
            }
            // Without a topic, items and selectedItem stay null, and each subclass's setup
            // dereferences them.
            if(topic!=null) {
                ItemsDb db = new ItemsDb(getActivity());
                items = db.getItemPairs(topic, App.get().getForeignLang(), App.get().getBaseLang());
                // Shuffling makes both the answer at index 0 and the following entries random. The
                // list must not be empty; the picture quiz also reads index 1 and the
                // multiple-choice quiz up to index 2.
                Collections.shuffle(items);
                db.close();

                selectedItem = items.get(0);
                // Only one reshuffle is tried: with previous id 7, a first draw of 7 triggers a
                // reshuffle whose result is kept even if it is 7 again.
                if(selectedItem.first.getId() == lastId) {
                    Collections.shuffle(items);
                    selectedItem = items.get(0);
                }
                lastId = selectedItem.first.getId();
            }
        }

        protected Topic getTopic() {
            return topic;
        }

        public List<Pair<Item, Item>> getItems() {
            return items;
        }

        public Pair<Item, Item> getSelectedItem() {
            return selectedItem;
        }

        /**
         * Adds a large check or cross image centered in the view_quiz RelativeLayout, which each
         * question layout must contain, and plays the matching effect. A right answer also covers
         * the screen to stop further taps; a wrong one leaves it open for another try.
         */
        protected void showGrade(boolean positive) {
            final ImageView imageView = new ImageView(getActivity());
            if(positive) {
                imageView.setImageResource(R.drawable.quiz_icon_checkmark_big);
            } else {
                imageView.setImageResource(R.drawable.quiz_icon_crossmark_big);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            // Hidden until the appear animator starts; if loading returns null the image never
            // shows, while the sound below still plays.
            imageView.setVisibility(View.GONE);
            RelativeLayout parentView = (RelativeLayout) getView().findViewById(R.id.view_quiz);
            parentView.addView(imageView, params);

            Animator animator = AnimatorInflater.loadAnimator(getActivity(), R.animator.appear);
            if(animator!=null) {
                animator.addListener(new AnimatorAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                });
                animator.setTarget(imageView);
                animator.start();
            }
            if(!positive) {
                AudioUtils
                        .getInstance()
                        .playEffect(AudioUtils.SoundEffect.TimeUp);
            }
            else {
                AudioUtils
                        .getInstance()
                        .playEffect(AudioUtils.SoundEffect.Complete);
                // Blocking touches after a right answer keeps the question from posting more
                // events during the 800 ms before QuizFragment replaces it.
                disableTouch(parentView);
            }

        }

        /**
         * Adds an empty clickable view filling the group; as the last child it lies on top and
         * takes the touches that would reach the views beneath.
         */
        public void disableTouch(ViewGroup viewGroup) {
            View viewDisabled = new View(getActivity());

            viewDisabled.setClickable(true);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            viewGroup.addView(viewDisabled, params);
        }
    }

    /**
     * Shows the answer's word and phonetics and two photos, the answer's and the next pair's, on
     * random sides; the user taps the photo that matches.
     */
    public static class PictureQuizFragment extends BaseFragment {
        @InjectView(R.id.text1)
        TextView text1;

        @InjectView(R.id.text2)
        TextView text2;

        @InjectView(R.id.text3)
        TextView text3;

        @InjectView(R.id.text4)
        TextView text4;

        @InjectView(R.id.image1)
        ImageView image1;

        @InjectView(R.id.image2)
        ImageView image2;

        /**
         * True when the answer's photo is in image1, so image1 is the right tap.
         */
        private boolean isFirst;

        /**
         * Starts true and is cleared after the first wrong tap, so only events from before any
         * wrong tap carry true.
         */
        boolean firstAnswerCorrect = true;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_quiz_picture, container, false);
            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ButterKnife.inject(this, view);
            setup();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            ButterKnife.reset(this);
        }

        private void setup() {
            Pair<Item, Item> pair = getSelectedItem();
            Item item = pair.first;
            // The pair after the answer in the shuffled list supplies the wrong photo and caption.
            Item anotherItem = getItems().get(1).first;

            Random random = new Random(System.currentTimeMillis());
            isFirst = random.nextBoolean();

            if(isFirst) {
                image1.setImageDrawable(ImageUtils.getDrawable(image1, item.getPhoto1()));
                image2.setImageDrawable(ImageUtils.getDrawable(image2, anotherItem.getPhoto1()));

                // Captions follow the same sides as the photos, so each caption stays with its own
                // pair.
                text3.setText(pair.second.getText());
                text4.setText(getItems().get(1).second.getText());
            } else {
                image1.setImageDrawable(ImageUtils.getDrawable(image1, anotherItem.getPhoto1()));
                image2.setImageDrawable(ImageUtils.getDrawable(image2, item.getPhoto1()));

                text3.setText(getItems().get(1).second.getText());
                text4.setText(pair.second.getText());
            }

            text1.setText(item.getText());
            text2.setText(item.getPhonetics());

            // Auto-plays the word only if its audio is not one of the last two recorded names,
            // then shifts the history. Example: last "cat", last2 "dog"; a "cat" item stays silent
            // and leaves both slots "cat"; a following "dog" item plays.
            if(!Settings.getInstance().lastAudioNameString.equals(item.getAudio())
                    && !Settings.getInstance().last2AudioNameString.equals(item.getAudio()))
                AudioUtils
                    .getInstance()
                    .playAudio(item.getAudio());

            Settings.getInstance().last2AudioNameString=Settings.getInstance().lastAudioNameString;
            Settings.getInstance().lastAudioNameString = item.getAudio();
        }

        @OnClick(R.id.button_play)
        public void onPlayButton() {
            // The play button always plays the answer's audio, regardless of the history check.
            Item item = getSelectedItem().first;

            AudioUtils
                    .getInstance()
                    .playAudio(item.getAudio());
        }

        @OnClick(R.id.image1)
        public void onImage1Tap() {
            boolean isCorrect = isFirst;
            showGrade(isCorrect);

            // A wrong tap posts false with the current flag and then clears it; a right tap posts
            // true with the flag unchanged.
            if(!isCorrect) {
                EventBus.getDefault().post(new QuizAnsweredEvent(false, firstAnswerCorrect));
                firstAnswerCorrect = false;
            }
            else {
                EventBus.getDefault().post(new QuizAnsweredEvent(isCorrect, firstAnswerCorrect));
            }
        }

        @OnClick(R.id.image2)
        public void onImage2Tap() {
            boolean isCorrect = !isFirst;
            showGrade(isCorrect);

            if(!isCorrect) {
                EventBus.getDefault().post(new QuizAnsweredEvent(false, firstAnswerCorrect));
                firstAnswerCorrect = false;
            }
            else {
                EventBus.getDefault().post(new QuizAnsweredEvent(isCorrect, firstAnswerCorrect));
            }
        }

    }

    /**
     * Shows one pair's word beside the answer's photo and caption; the user taps the checkmark if
     * they belong together and the crossmark if not.
     */
    public static class BooleanQuizFragment extends BaseFragment {
        @InjectView(R.id.text1)
        TextView text1;

        @InjectView(R.id.text2)
        TextView text2;

        @InjectView(R.id.text)
        TextView text;

        @InjectView(R.id.image)
        ImageView image;

        private Pair<Item, Item> displayPair;

        boolean firstAnswerCorrect = true;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_quiz_boolean, container, false);
            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ButterKnife.inject(this, view);
            setup();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            ButterKnife.reset(this);
        }

        private void setup() {
            Random random = new Random(System.currentTimeMillis());
            // The word comes from any pair, the answer included, so with four pairs the shown word
            // matches the photo on one draw in four.
            int index = random.nextInt(getItems().size());
            displayPair = getItems().get(index);

            Item item = displayPair.first;

            text1.setText(item.getText());
            text2.setText(item.getPhonetics());

            // Photo and caption always come from the answer pair, while the word and its audio
            // come from displayPair.
            image.setImageDrawable(ImageUtils.getDrawable(image, getSelectedItem().first.getPhoto1()));
            text.setText(getSelectedItem().second.getText());

            if(!Settings.getInstance().lastAudioNameString.equals(item.getAudio())
                    && !Settings.getInstance().last2AudioNameString.equals(item.getAudio()))
                AudioUtils
                    .getInstance()
                    .playAudio(item.getAudio());

            Settings.getInstance().last2AudioNameString=Settings.getInstance().lastAudioNameString;
            Settings.getInstance().lastAudioNameString = item.getAudio();
        }

        @OnClick(R.id.button_play)
        public void onPlayButton() {
            Item item = displayPair.first;

            AudioUtils
                    .getInstance()
                    .playAudio(item.getAudio());
        }

        @OnClick(R.id.button_checkmark)
        public void onCheckmarkButton() {
            // Reference comparison: true when displayPair is the same list entry as the answer,
            // that is, when setup drew index 0.
            boolean isCorrect = getSelectedItem() == displayPair;
            showGrade(isCorrect);

            if(!isCorrect) {
                EventBus.getDefault().post(new QuizAnsweredEvent(false, firstAnswerCorrect));
                firstAnswerCorrect = false;
            }
            else {
                EventBus.getDefault().post(new QuizAnsweredEvent(isCorrect, firstAnswerCorrect));
            }
        }

        @OnClick(R.id.button_crossmark)
        public void onCrossmarkButton() {
            boolean isCorrect = getSelectedItem() != displayPair;
            showGrade(isCorrect);

            if(!isCorrect) {
                EventBus.getDefault().post(new QuizAnsweredEvent(false, firstAnswerCorrect));
                firstAnswerCorrect = false;
            }
            else {
                EventBus.getDefault().post(new QuizAnsweredEvent(isCorrect, firstAnswerCorrect));
            }
        }
    }

    /**
     * Shows the answer's photo and caption and lists two or three pairs from the front of the
     * shuffled list; the user taps the entry that matches.
     */
    public static class MultiChoiceFragment extends BaseFragment implements AdapterView.OnItemClickListener {
        @InjectView(R.id.text)
        TextView textView;

        @InjectView(R.id.image)
        ImageView imageView;

        @InjectView(R.id.list)
        ListView listView;

        boolean firstAnswerCorrect = true;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_quiz_multichoice, container, false);
            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ButterKnife.inject(this, view);
            setup();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            ButterKnife.reset(this);
        }

        private void setup() {
            Random random = new Random(System.currentTimeMillis());
            int length = random.nextInt(2) + 2; //[2;3]

            // Index 0 is the answer, so it is always among the options. Copying the sublist lets
            // the options be shuffled without reordering the fragment's item list.
            ArrayList<Pair<Item, Item>> list = new ArrayList<Pair<Item, Item>>(getItems().subList(0, length));
            Collections.shuffle(list);

            MultiChoiceQuizAdapter adapter = new MultiChoiceQuizAdapter(list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            imageView.setImageDrawable(ImageUtils.getDrawable(imageView, getSelectedItem().first.getPhoto1()));
            textView.setText(getSelectedItem().second.getText());

            // This type plays no audio; the shift records none for this question, leaving only the
            // previous question's audio in the history.
            Settings.getInstance().last2AudioNameString=Settings.getInstance().lastAudioNameString;
            Settings.getInstance().lastAudioNameString = "";
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped entry comes from the adapter and is then compared by reference with the
            // answer pair.
            MultiChoiceQuizAdapter adapter = (MultiChoiceQuizAdapter) listView.getAdapter();

            Pair<Item, Item> clickedPair = adapter.getItem(position);

            boolean isCorrect = getSelectedItem() == clickedPair;
            showGrade(isCorrect);

            if(!isCorrect) {
                EventBus.getDefault().post(new QuizAnsweredEvent(false, firstAnswerCorrect));
                firstAnswerCorrect = false;
            }
            else {
                EventBus.getDefault().post(new QuizAnsweredEvent(isCorrect, firstAnswerCorrect));
            }
        }
    }

    /**
     * Result screen for a perfect round: shows the score, fades in a mark and, when the medal is
     * due, flips the mark over to the award. Tapping the panel posts QuizFinishedEvent, which
     * QuizActivity handles by closing with a completed result.
     */
    public static class QuizSuccessFragment extends Fragment {
        @InjectView(R.id.text_score)
        TextView scoreView;

        @InjectView(R.id.text_score_value)
        TextView scoreValueView;

        @InjectView(R.id.view_mark)
        View markView;

        @InjectView(R.id.view_award)
        ImageView awardView;

        @InjectView(R.id.image_mark)
        ImageView markImageView;

        @InjectView(R.id.text_congratulations)
        TextView congratulationsView;

        private int score;
        private int total;

        private boolean showMedal;

        private Handler handler;

        private Topic topic;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Reads the values set by QuizFragment.showResults; without arguments they keep their
            // defaults of zero, null and false.
            Bundle args = getArguments();
            if(args!=null) {
                score = args.getInt("first");
                total = args.getInt("second");
                topic = (Topic) args.getSerializable("topic");
                showMedal = args.getBoolean("show_medal");
            }

            // Clears the audio history so the first question of a later round is not silenced by
            // audio from this one.
            Settings.getInstance().last2AudioNameString = "";
            Settings.getInstance().lastAudioNameString = "";
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_quiz_success, container, false);
            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ButterKnife.inject(this, view);

            scoreView.setText(App.get().getLocalizedString("SectionTitle_UserProgress-YourScores"));
            scoreValueView.setText(String.format("%d / %d", score, total));
            congratulationsView.setText(App.get().getLocalizedString("Text_Congrats"));

            handler = new Handler();
            // The award sequence starts 500 ms after the view is created; onDestroyView removes
            // the pending post so it never runs on views that reset has cleared.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAward();
                }
            }, 500);

        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            handler.removeCallbacksAndMessages(null);
            ButterKnife.reset(this);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        /**
         * Chains two AnimatorSets. The mark set waits 100 ms, shows markImageView at alpha 0 and
         * fades it in over 400 ms, playing the Complete effect at its start. When it ends and the
         * medal is due, the award set waits 100 ms, turns markView edge-on over 250 ms, swaps it
         * for awardView turned the other way, turns that face-on over 250 ms, then plays the Award
         * effect.
         */
        private void showAward() {
            final AnimatorSet awardAnimator = new AnimatorSet();
            awardAnimator.playSequentially(
                    ObjectAnimator.ofFloat(markView, "rotationY", 90.0F).setDuration(250),
                    ObjectAnimator.ofInt(markView, "visibility", View.GONE).setDuration(0),
                    ObjectAnimator.ofFloat(awardView, "rotationY", -90.0F).setDuration(0),
                    ObjectAnimator.ofInt(awardView, "visibility", View.VISIBLE).setDuration(0),
                    ObjectAnimator.ofFloat(awardView, "rotationY", 0.0F).setDuration(250)
            );

            awardAnimator.addListener(new AnimatorAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if(Settings.getInstance().isSoundEffectEnabled()) {
                        AudioUtils
                            .getInstance()
                            .playEffect(AudioUtils.SoundEffect.Award);
                    }
                }
            });

            awardAnimator.setStartDelay(100);

            AnimatorSet markAnimator = new AnimatorSet();
            markAnimator.playSequentially(
                    ObjectAnimator.ofInt(markImageView, "visibility", View.VISIBLE).setDuration(0),
                    ObjectAnimator.ofFloat(markImageView, "alpha", 0.0F).setDuration(0),
                    ObjectAnimator.ofFloat(markImageView, "alpha", 1.0F).setDuration(400)
            );

            markAnimator.addListener(new AnimatorAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if(Settings.getInstance().isSoundEffectEnabled()) {
                        AudioUtils
                                .getInstance()
                                .playEffect(AudioUtils.SoundEffect.Complete);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if(showMedal) {
                        awardAnimator.start();
                    }
                }
            });

            markAnimator.setStartDelay(100);

            markAnimator.start();
        }

        @OnClick(R.id.view_panel)
        public void onAwardClick(View view) {
            EventBus.getDefault().post(new QuizFinishedEvent(topic));
        }
    }

    /**
     * Result screen for a round that is not perfect: shows the score and a message; the try-again
     * button posts QuizTryAgainEvent, which QuizFragment handles by clearing its results and
     * replacing this screen with a new question.
     */
    public static class QuizFailFragment extends Fragment {
        @InjectView(R.id.text_score)
        TextView scoreView;

        @InjectView(R.id.text_score_value)
        TextView scoreValueView;

        @InjectView(R.id.text_message)
        TextView messageView;

        private int score;
        private int total;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            // getArguments() must be non-null here; if either key is missing, score and total stay
            // zero.
            if(args.containsKey("first") && args.containsKey("second")) {
                score = args.getInt("first");
                total = args.getInt("second");
            }

            // Clears the audio history so the retried round's first question can play its word.
            Settings.getInstance().last2AudioNameString = "";
            Settings.getInstance().lastAudioNameString = "";
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_quiz_fail, container, false);
            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ButterKnife.inject(this, view);

            scoreView.setText(App.get().getLocalizedString("SectionTitle_UserProgress-YourScores"));
            scoreValueView.setText(String.format("%d / %d", score, total));
            messageView.setText(App.get().getLocalizedString("Quiz_Message_Get_Gold"));
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            ButterKnife.reset(this);
        }

        @OnClick(R.id.button_try_again)
        public void onTryAgainButton(View view) {
            EventBus.getDefault().post(new QuizTryAgainEvent());
        }
    }


}
