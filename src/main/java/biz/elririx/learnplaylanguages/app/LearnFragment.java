/*
 * Shows a topic's phrase pairs as flip cards and lets the learner hear, read and record each
 * phrase. onViewCreated binds views and loads pairs, then defers card creation to the first global
 * layout, when setup sizes the cards and animateCardsToGrid moves them into two columns. A card
 * tap flips it, shows its text, plays its audio and, while progress is tracked, marks the phrase
 * learned; the last one triggers the award dialog and a blinking play item. Record and play use
 * AudioUtils with one file and a seconds timer, and toggles write Settings that
 * refreshUIBasedOnSettings applies.
 */
package biz.elririx.learnplaylanguages.app;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;
import biz.elririx.learnplaylanguages.db.ItemsDb;
import biz.elririx.learnplaylanguages.db.model.Award;
import biz.elririx.learnplaylanguages.db.model.Item;
import biz.elririx.learnplaylanguages.db.model.Topic;
import biz.elririx.learnplaylanguages.events.StopLearnAnimationEvent;
import biz.elririx.learnplaylanguages.singleton.AnalyticsManager;
import biz.elririx.learnplaylanguages.singleton.ProgressManager;
import biz.elririx.learnplaylanguages.singleton.Settings;
import biz.elririx.learnplaylanguages.ui.AnimatorAdapter;
import biz.elririx.learnplaylanguages.ui.Card;
import biz.elririx.learnplaylanguages.utils.AudioUtils;
import biz.elririx.learnplaylanguages.utils.ImageUtils;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LearnFragment extends Fragment implements Card.Listener, Runnable, View.OnClickListener
{
    public static final String PREF_UP_DOWN = "pref_up_down";

    /**
     * These twelve fields are filled by ButterKnife.inject in onViewCreated and nulled by
     * ButterKnife.reset in onDestroyView, so they are only valid between those two calls.
     */
    @InjectView(R.id.view_scene)
    RelativeLayout sceneView;

    @InjectView(R.id.view_bottom)
    FrameLayout bottomView;

    @InjectView(R.id.text1)
    TextView text1View;

    @InjectView(R.id.text2)
    TextView text2View;

    @InjectView(R.id.button_audio)
    ImageButton audioButton;

    @InjectView(R.id.button_play)
    ImageButton playButton;

    @InjectView(R.id.button_record)
    ImageButton recordButton;

    @InjectView(R.id.button_speed)
    ImageButton speedButton;

    @InjectView(R.id.view_audio)
    View audioView;

    @InjectView(R.id.button_Phonetic)
    ImageButton phoneticButton;

    @InjectView(R.id.switch_languages)
    ImageButton switchButton;

    @InjectView(R.id.timerTextView)
    TextView timerTextView;

    /**
     * Must be supplied under the "topic" argument, since onViewCreated, the menu code and the
     * progress code call its methods directly.
     */
    private Topic topic;

    /**
     * One Card per entry in pairs, in the same order; animateCardsToGrid uses that index to choose
     * the grid cell, and onDestroyView calls onDestroy on each.
     */
    private ArrayList<Card> cards = new ArrayList<>();
    private List<Pair<Item, Item>> pairs = new ArrayList<>();
    private Handler handler;
    /**
     * isInit makes the layout listener run setup only once, because global layout fires on every
     * pass; isSafeToClick stays false until a card animation ends, so taps during the opening
     * animation are ignored.
     */
    private boolean isInit = false;
    private boolean isSafeToClick = false;

    /**
     * trackProgress is true only while the topic's learn progress is below 2, and checkProgress
     * clears it once every item is learned. playMenuItem exists only when the menu was inflated,
     * at progress 2.
     */
    private boolean trackProgress;
    private MenuItem playMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("topic"))
        {
            topic = (Topic) getArguments().getSerializable("topic");
        }
        // Needed so onCreateOptionsMenu is called and can add the play item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_learn, container, false);
    }

    private AudioUtils audioUtils;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Injection comes first because every following step touches the bound views; registering
        // with EventBus lets onEvent receive events until onDestroyView unregisters.
        ButterKnife.inject(this, view);
        EventBus.getDefault().register(this);

        timerTextView.setVisibility(View.INVISIBLE);

        // The mic button stays dimmed and disabled until the first card tap calls
        // enableRecordingUI.
        disableRecordingUI();

        // Analytics failures are printed and swallowed so the screen still opens.
        try
        {
            Map<String, String> properties = new HashMap<String, String>();
            properties.put("topic_name", topic.getText());
            properties.put("topic_id", "" + topic.getId());
            properties.put("base_lang", App.get().getBaseLang());
            properties.put("foreign_lang", App.get().getForeignLang());
            AnalyticsManager.getInstance().trackEvent("Learn View", properties);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        ItemsDb db = ItemsDb.getInstance();
        // Pairs are fetched once per view creation; setup builds one card per pair, and
        // getCardViewSize reads the pair count.
        pairs = db.getItemPairs(topic, App.get().getForeignLang(), App.get().getBaseLang());

        audioUtils = new AudioUtils(getActivity());

        settings = Settings.getInstance();

        handler = new Handler();

        // Phrase tracking is on only for a learn progress below 2, while onCreateOptionsMenu adds
        // the play item only at exactly 2.
        trackProgress = ProgressManager.getInstance().topicLearnProgress(topic.getId()) < 2;

        speedButton.setVisibility(View.GONE);

        // set text1 label
        text1View.setText(App.get().getLocalizedString("LabelText_LearnPrompt"));

        // Card sizes and grid positions use sceneView's measured width and height, which are zero
        // before layout, so setup waits for the first global layout. The listener is never
        // removed, and isInit stops later passes from adding the cards again.
        ViewTreeObserver vto = view.getViewTreeObserver();
        if (vto != null)
        {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    if (!isInit)
                    {
                        isInit = true;
                        setup();
                    }
                }
            });
        }

        refreshUIBasedOnSettings();

        try
        {
            Map<String, String> properties = new HashMap<String, String>();
            properties.put("topic_name", topic.getText());
            properties.put("topic_id", "" + topic.getId());
            properties.put("base_lang", App.get().getBaseLang());
            properties.put("foreign_lang", App.get().getForeignLang());
            AnalyticsManager.getInstance().trackEvent("Learn View", properties);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        recordButton = (ImageButton) getActivity().findViewById(R.id.button_record);
        recordButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean granted = requestPermission(Manifest.permission.RECORD_AUDIO, MIC);
                Log.d("BRX", "AUIOD PERMISSION: " + granted);
                // True only when the permission is already granted. Otherwise a system
                // request is started and this tap does nothing, so the user must tap again after
                // granting.
                if (granted)
                {
                    // Phrase playback on the shared AudioUtils instance is stopped whether this
                    // tap starts or ends a recording.
                    AudioUtils.getInstance().stop();

                    // A tap toggles: while recording it stops the recorder and timer and enables
                    // playback; otherwise it starts a fresh timer and records to the same path
                    // from getRecordFilename every time.
                    if (audioUtils.isRecording())
                    {
                        enablePlayRecordingUI();
                        timerTextView.setVisibility(View.INVISIBLE);
                        timer.cancel();

                        audioUtils.stopRecording();
                        recordButton.setImageResource(R.drawable.record_record);
                    }
                    else
                    {
                        // Playback of the recording stays disabled while a new one is being made.
                        disablePlayRecordingUI();
                        timerTextView.setVisibility(View.VISIBLE);

                        timerTextView.setText("00:00");
                        // second and timerMinute are fields so the TimerTask can update them; they
                        // restart at zero for each take.
                        second = 0;
                        timerMinute = 0;

                        final TextView timerText = timerTextView;
                        // A new Timer is made for each take because a cancelled Timer cannot
                        // schedule again; it ticks every 1000 ms, starting immediately.
                        timer = new Timer();
                        timer.schedule(new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                // Example: after 75 ticks second is 75, sec is 15 and timerMinute
                                // is 1, giving "01:15"; at 3600 ticks the minutes wrap and it
                                // reads "00:00" again.
                                second++;
                                int sec = second % 60;
                                timerMinute = (second / 60) % 60;

                                final String minStr = String.format("%02d", timerMinute);
                                final String secStr = String.format("%02d", sec);
                                final StringBuilder strBuilder = new StringBuilder();
                                strBuilder.append(minStr).append(":").append(secStr);
                                // The TimerTask runs on the Timer's own thread, so the text change
                                // is posted to the view instead of touching it here; the fragment
                                // may be detached by then.
                                timerText.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        timerText.setText(strBuilder.toString());
                                    }
                                });

                            }
                        }, 0, 1000);

                        audioUtils.startRecording(getRecordFilename());
                        recordButton.setImageResource(R.drawable.record_stop);
                    }
                }
            }
        });


        playButton = (ImageButton) getActivity().findViewById(R.id.button_play);
        playButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AudioUtils.getInstance().stop();
                // Plays back from the same fixed path the recorder writes to.
                audioUtils.playRecorded(getRecordFilename());
            }
        });


    }

    /**
     * timer is null until the first recording starts; every path that stops a recording also
     * cancels it.
     */
    public Timer timer;
    private int second = 0;
    private int timerMinute = 0;

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        playMenuItem = null;
        // Cancelled only while recording, because each path that stops a recording has already
        // cancelled the timer.
        if (audioUtils.isRecording())
        {
            timer.cancel();
        }
        audioUtils.release();

        // Cards get onDestroy before ButterKnife.reset nulls the views, and EventBus is
        // unregistered last.
        for (Card card : cards)
        {
            card.onDestroy();
        }
        ButterKnife.reset(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The menu is inflated only at progress 2; at any other value no play item is added and
        // playMenuItem stays null.
        if (ProgressManager.getInstance().topicLearnProgress(topic.getId()) == 2)
        {
            inflater.inflate(R.menu.learn, menu);
            playMenuItem = menu.findItem(R.id.action_play);
            if (playMenuItem.getActionView() != null)
            {
                // With an action view, taps on the item go to this fragment's onClick rather than
                // to onOptionsItemSelected.
                playMenuItem.getActionView().setOnClickListener(this);
            }
        }
    }

    /**
     * EventBus calls this by its name for each StopLearnAnimationEvent posted while the fragment
     * is registered.
     */
    public void onEvent(StopLearnAnimationEvent event)
    {
        stopAnimationMenuItem();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;

        switch (item.getItemId())
        {
        case R.id.action_play:
            // Opening the game clears the topic's blink flag and stops the running blink.
            Settings.getInstance().setTopicNeedBlink(topic.getId(), false);
            stopAnimationMenuItem();
            PlayDialogFragment.show(topic, getFragmentManager());
            break;
        case android.R.id.home:
            // In two-pane mode Up is handed to the activity's back handling; otherwise the whole
            // activity finishes.
            if (App.get().isTwoPane())
            {
                getActivity().onBackPressed();
            }
            else
            {
                getActivity().finish();
            }
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }

    /**
     * Handles taps on the play item's action view; it opens the game and clears the blink flag,
     * but unlike action_play it does not call stopAnimationMenuItem.
     */
    @Override
    public void onClick(View v)
    {
        PlayDialogFragment.show(topic, getFragmentManager());
        Settings.getInstance().setTopicNeedBlink(topic.getId(), false);
    }

    public void disableRecordingUI()
    {
        // Alpha 128 draws the background at about half opacity to mark the button disabled; 255 in
        // the enable methods restores full opacity.
        audioButton.getBackground().setAlpha(128);
        audioButton.setEnabled(false);
    }

    public void enableRecordingUI()
    {
        audioButton.getBackground().setAlpha(255);
        audioButton.setEnabled(true);
    }

    public void disablePlayRecordingUI()
    {
        playButton.getBackground().setAlpha(128);
        playButton.setEnabled(false);
    }

    public void enablePlayRecordingUI()
    {
        playButton.getBackground().setAlpha(255);
        playButton.setEnabled(true);
    }

    private void setup()
    {
        // Runs once after the first layout. Card takes pair.second as item1 and pair.first as
        // item2; on a tap item2 supplies the shown text and the played audio, and item1 the id
        // recorded as learned.
        int count = pairs.size();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        Pair<Integer, Integer> cardSize = getCardViewSize();
        for (int i = 0; i < count; i++)
        {
            // Inflated without a parent, because the size comes from the params given to addView.
            // Every card starts centered until animateCardsToGrid moves it.
            View view = inflater.inflate(R.layout.view_card, null);
            Pair<Item, Item> pair = pairs.get(i);

            Item item1 = pair.second;
            Item item2 = pair.first;

            Card card = new Card(view, item1, item2);
            // The tag links the card view back to its Card object.
            view.setTag(card);
            card.setListener(this);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cardSize.first, cardSize.second);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            sceneView.addView(view, params);

            cards.add(card);
        }

        animateCardsToGrid();
    }

    private void animateCardsToGrid()
    {
        // Positions come from the card size and sceneView's width; each card slides from the
        // center to its cell after a 300 ms delay, over 500 ms.
        Pair<Integer, Integer> size = getCardViewSize();

        int x0 = sceneView.getWidth() / 2;
        int y0 = 10;
        int y1 = size.second;

        // Lay the cards out in two columns around the horizontal center
        for (int i = 0; i < cards.size()/2; i++)
        {
            // Cards are taken two at a time by index i*2+j; with an odd count the last card is not
            // animated and stays centered.
            for (int j = 0; j < 2; j++ )
            {
                View view = cards.get(i*2+j).view;

                // Column 0 is shifted left by one card width so its right edge meets the center,
                // and column 1 starts at the center. Example: scene width 1080 and card width 300
                // give x 240 and 540; row 2 with card height 300 gives y 610.
                int scalex = j%2==0? -1 : 0;
                int x = x0 + size.first*scalex;
                int y = y1*i + y0;

                AnimatorSet set = new AnimatorSet();
                ObjectAnimator a1 = ObjectAnimator.ofFloat(view, "x", x);
                ObjectAnimator a2 = ObjectAnimator.ofFloat(view, "y", y);

                set.play(a1).with(a2);
                set.setStartDelay(300);
                set.setDuration(500);
                // Whichever card animation finishes first sets isSafeToClick, so taps unlock as
                // soon as a card settles.
                set.addListener(new AnimatorAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        isSafeToClick = true;
                    }
                });
                set.start();
            }
        }


    }

    private Pair<Integer, Integer> getCardViewSize()
    {
        // Width and height start from the square card_size dimension. More than four pairs shrink
        // the height to 70 percent, truncated to whole pixels, so 200 becomes 140; two-pane mode
        // then overrides both.
        int w = getResources().getDimensionPixelSize(R.dimen.card_size);
        int h = w;

        if (pairs.size() > 4)
        {
            h *= 0.7;
        }

        if (App.get().isTwoPane())
        {
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay();
            // Two-pane mode sizes cards from the scene height, less a 20 px margin. Example:
            // height 820 with 8 pairs gives width 400 and height 200; below 2 pairs, one row.
            w = (sceneView.getHeight() - 20) / 2;
            h = (sceneView.getHeight() - 20) / Math.max(1, pairs.size() / 2);

        }
        return new Pair<>(w, h);
    }

    private Settings settings;

    //Создаем функцию, чтобы назначить текст вью.
    private void setTextViews(Item currentItem)
    {
        // text1 gets the item's text and text2 its phonetics; refreshUIBasedOnSettings decides
        // which of the two is shown larger.
        text1View.setText(currentItem.getText());
        text2View.setText(currentItem.getPhonetics());
    }

    @Override
    public void onCardClick(Card card, View view)
    {
        // Taps before the grid animation has ended are ignored.
        if (isSafeToClick)
        {
            // An active recording is stopped first, as in the record button's stop branch; play is
            // re-enabled by enablePlayRecordingUI at the end of this method.
            if (audioUtils.isRecording())
            {
                timerTextView.setVisibility(View.INVISIBLE);
                timer.cancel();

                audioUtils.stopRecording();
                recordButton.setImageResource(R.drawable.record_record);
            }

            audioUtils.stop();

            // Phonetic visibility is reapplied from Settings on each tap.
            text2View.setVisibility(Settings.getInstance().isEnablePhoneticText() ? View.VISIBLE : View.INVISIBLE);

            // Items
            Item item2 = card.getItem2();

            // set text1View and text2View
            card.rotate(view);

            setTextViews(item2);

            // lastItem is what onTextClick replays when either text view is tapped.
            lastItem = item2;

            // Часть проверки
            if (checkProgress(card))
            {
                // Called directly, not through the handler: run itself schedules the audio stop
                // and the award dialog 500 ms later, so the phrase audio started below plays only
                // until then.
                run();
            }

            // Other audio is paused before the tapped item's audio starts; from the first tap on,
            // the mic and play buttons are enabled.
            AudioUtils.getInstance().pauseAll();
            AudioUtils.getInstance().playAudio(item2.getAudio());

            enableRecordingUI();
            enablePlayRecordingUI();
        }


    }

    /**
     * Runnable entry point, used by onCardClick on the tap that completes the topic.
     */
    @Override
    public void run()
    {
        // handler was created on the main thread in onViewCreated, so the stop and the dialog run
        // there.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                AudioUtils.getInstance().stop();
                showAwardDialog();
            }
        }, 500);
    }

    private boolean checkProgress(Card card)
    {
        // Returns true only on the tap that completes the topic. Each tracked tap marks item1's id
        // learned, then scans the topic's foreign-language items and stops at the first one that
        // is not yet learned.
        boolean result = false;

        if (trackProgress)
        {

            // --- Часть прогресса
            Integer id = card.getItem1().getId();
            // Сохранить в базу
            ProgressManager.getInstance().phraseLearned(id);
            List<Item> items = ItemsDb.getInstance().getItems(topic, App.get().getForeignLang());
            boolean isTopicLearned = true;
            for (Item item : items)
            {
                boolean isLearned = ProgressManager.getInstance().isPhraseLearned(item.getId());
                if (!isLearned)
                {
                    isTopicLearned = isLearned;
                    break;
                }
            }

            if (isTopicLearned)
            {
                // Tracking ends, so later taps neither write progress nor show the award again;
                // the menu is rebuilt and the blink starts 1500 ms later, giving the rebuilt menu
                // time to set playMenuItem.
                trackProgress = false;
                ProgressManager.getInstance().topicLearnedPartially(topic.getId(), false);
                Settings.getInstance().setTopicNeedBlink(topic.getId(), true);
                getActivity().invalidateOptionsMenu();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        animateOptionsMenuItem();
                    }
                }, 1500);
                result = true;
            }
            else
            {
                // Any tracked tap that leaves an item unlearned marks the topic as partially
                // learned.
                ProgressManager.getInstance().topicLearnedPartially(topic.getId(), true);
            }
        }

        return result;
    }

    private void animateOptionsMenuItem()
    {
        // Skips the blink when the fragment is detached or leaving, or when there is no play item
        // with an action view.
        if (getActivity() != null && ! isRemoving() && playMenuItem != null && playMenuItem.getActionView() != null)
        {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
            View iconView = playMenuItem.getActionView().findViewById(R.id.icon);
            iconView.startAnimation(animation);
        }
    }

    private void stopAnimationMenuItem()
    {
        if (getActivity() != null && ! isRemoving() && playMenuItem != null && playMenuItem.getActionView() != null)
        {
            View iconView = playMenuItem.getActionView().findViewById(R.id.icon);
            iconView.clearAnimation();
        }
    }

    private void showAwardDialog()
    {
        if (! (isRemoving() || isDetached()))
        {
            Log.d("showAwardDialog", "~~~~~~~~~`");
            CompleteDialogFragment dialogFragment = new CompleteDialogFragment();
            Bundle bundle = new Bundle();
            // The dialog gets the LEANER award ordinal, a true flag and the topic's section id
            // under the keys first, second and section.
            bundle.putInt("first", Award.LEANER.ordinal());
            bundle.putBoolean("second", true);
            bundle.putInt("section", topic.getSectionId());
            dialogFragment.setArguments(bundle);

            // Checked again because getFragmentManager returns null once the fragment is detached.
            if (!isRemoving() && getFragmentManager() != null)
            {
                dialogFragment.show(getFragmentManager(), "dialog_complete");
            }
        }
    }


    private Item lastItem;

    @OnClick({R.id.text1, R.id.text2})
    public void onTextClick(View view)
    {
        // Before any card has been tapped lastItem is null, so the tap does nothing.
        if (lastItem != null)
        {
            AudioUtils.getInstance().playAudio(lastItem.getAudio());
        }
    }


    @OnClick(R.id.button_audio)
    public void onAudioButtonClick(View view)
    {
        // Toggles the recording panel between GONE and VISIBLE and swaps the mic icon to match;
        // any state other than GONE counts as shown.
        if (audioView.getVisibility() == View.GONE)
        {
            audioView.setVisibility(View.VISIBLE);
            audioButton.setImageResource(R.drawable.icon_mic_cancel_gray);
        }
        else
        {
            audioView.setVisibility(View.GONE);
            audioButton.setImageResource(R.drawable.icon_mic_gray);
        }
    }

    @OnClick(R.id.button_speed)
    public void onSpeedButtonClick(View view)
    {
        // Flips slow mode in Settings and then shows the icon for the new value.
        Settings.getInstance().setIsSlowMode(!Settings.getInstance().isSlowMode());

        speedButton.setImageResource(Settings.getInstance().isSlowMode()?R.drawable.icon_settings_rate_slow: R.drawable.icon_settings_rate_normal);
    }

    @OnClick(R.id.button_Phonetic)
    public void onPhoneticButtonClick(View view)
    {

        // Settings holds the flag; refreshUIBasedOnSettings applies it to text2 and to the button
        // icon.
        Settings.getInstance().setIsEnablePhoneticText(!Settings.getInstance().isEnablePhoneticText());

        refreshUIBasedOnSettings();
    }

    /**
     * Sizes in scaled pixels, the unit setTextSize uses by default; which text view gets which
     * size depends on the switch setting.
     */
    int textTopSize = 30;
    int textBottomsize = 20;

    @OnClick(R.id.switch_languages)
    public void switchLanguages()
    {
        Settings.getInstance().setIsSwitchPhoneticText(!Settings.getInstance().isSwitchPhoneticText());

        refreshUIBasedOnSettings();
    }

    public void refreshUIBasedOnSettings()
    {
        // Switch on makes text1 large and text2 small, and off reverses them. Phonetics off hides
        // text2 but keeps its space, and the mic icon is always reset to the idle image.
        if (Settings.getInstance().isSwitchPhoneticText())
        {
            switchButton.setImageResource(R.drawable.switch_black);
            text1View.setTextSize(textTopSize);
            text2View.setTextSize(textBottomsize);
        }
        else
        {
            switchButton.setImageResource(R.drawable.switch_grey);
            text1View.setTextSize(textBottomsize);
            text2View.setTextSize(textTopSize);
        }

        if (Settings.getInstance().isEnablePhoneticText())
        {
            phoneticButton.setImageResource(R.drawable.icon_text_btn);
            text2View.setVisibility(View.VISIBLE);
        }
        else
        {
            phoneticButton.setImageResource(R.drawable.icon_text_btn_off);
            text2View.setVisibility(View.INVISIBLE);
        }

        audioButton.setImageResource(R.drawable.icon_mic_gray);



    }

    @OnClick(R.id.button_share)
    public void onShareButtonClick(View view)
    {
        // Shares a snapshot of the card scene. The image is inserted into MediaStore, and the
        // returned string is parsed as the stream Uri. When the insert fails, only the text goes.
        Bitmap viewBitmap = ImageUtils.bitmapFromView(sceneView);
        String body = App.get().getLocalizedString("Email_TellAFriend-Body")+"\n http://site.example";
        String imagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), viewBitmap, topic.getText(), body);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // The wildcard type lets the chooser list targets that accept the image, the text or both.
        sendIntent.setType("*/*");

        if (imagePath != null)
        {
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
        }
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, App.get().getLocalizedString("Email_TellAFriend-Subject"));
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);

        this.startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    /**
     * Request codes for requestPermission; the record button passes MIC.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 0x01;
    static final Integer LOCATION = 0x1;
    static final Integer CALL = 0x2;
    static final Integer WRITE_EXST = 0x3;
    static final Integer READ_EXST = 0x4;
    static final Integer CAMERA = 0x5;
    static final Integer ACCOUNTS = 0x6;
    static final Integer GPS_SETTINGS = 0x7;
    static final Integer MIC = 0x8;

    private String getRecordFilename()
    {
        // Recording and playback both use this single path in the app's private files directory.
        final File recordFile = new File(getActivity().getFilesDir(), "record.dat");
        return recordFile.getAbsolutePath();
    }

    private boolean requestPermission(final String permission, final Integer requestCode) {
        boolean result = false;

        // The rationale check does not change the outcome: both branches start the same system
        // request, and the answer arrives later in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {

                ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, requestCode);
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, requestCode);
            }
        }
        else
        {
            result = true;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only REQUEST_ID_MULTIPLE_PERMISSIONS is examined. For it, each returned permission is
        // matched by name and logged when granted, while other request codes only reach super.
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {

                if (grantResults.length > 0) {
                    for (int i=0;i <permissions.length;i++)
                    {
                        if (permissions[i].equals(Manifest.permission.GET_ACCOUNTS))
                        {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                                Log.e("msg","accounts granted");

                        } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                                Log.e("msg","storage granted");

                        } else if (permissions[i].equals(Manifest.permission.CALL_PHONE))
                        {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                                Log.e("msg","call granted");

                        } else if (permissions[i].equals(Manifest.permission.RECEIVE_SMS))
                        {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                                Log.e("msg","sms granted");

                        } else if (permissions[i].equals(Manifest.permission.RECORD_AUDIO))
                        {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                                Log.e("msg","sms granted");

                        } else if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION))
                        {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                                Log.e("msg","location granted");

                        }
                    }
                }
            }
            break;
        }
    }
}
