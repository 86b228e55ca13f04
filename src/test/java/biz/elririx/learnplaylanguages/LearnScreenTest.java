/*
 * Tests for the Greetings learn screen. greetings() builds it from the intent that MainActivity
 * starts, with MainActivity removed from EventBus so it doesn't handle the events that tests post.
 * tap() clicks a view and runs the main looper. start() and handBack() stand in for launching
 * PlayActivity or QuizActivity from the play dialog and returning its result. The recording test
 * reaches the fragment's private audio helper, recorder and pool by reflection through field().
 * The shared progress is set before a screen opens, because the tests assert what the screen
 * derives from it.
 */
package biz.elririx.learnplaylanguages;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.app.LearnActivity;
import biz.elririx.learnplaylanguages.app.MainActivity;
import biz.elririx.learnplaylanguages.app.PlayActivity;
import biz.elririx.learnplaylanguages.app.QuizActivity;
import biz.elririx.learnplaylanguages.db.QuizProgressManager;
import biz.elririx.learnplaylanguages.db.SectionAndTopicDb;
import biz.elririx.learnplaylanguages.db.model.Topic;
import biz.elririx.learnplaylanguages.events.PlayFinishedEvent;
import biz.elririx.learnplaylanguages.events.QuizFinishedEvent;
import biz.elririx.learnplaylanguages.singleton.ProgressManager;
import biz.elririx.learnplaylanguages.singleton.Settings;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The learn screen of topic "Greetings" on a phone: its switches, recording, sharing, and the
 * results of the game and the topic quiz started from it.
 */
public class LearnScreenTest extends AppTestCase {

    @Test
    public void aTappedCardTurnsToThePhoneticsThatTheSwitchesHideAndResize() {
        LearnActivity learn = openGreetings();
        View card = ((ViewGroup) learn.findViewById(R.id.view_scene)).getChildAt(0);
        // advance(1000) gives the card's timed work a second of clock time before its back is
        // checked.
        card.findViewById(R.id.front).performClick();
        advance(1000);
        TextView text1 = (TextView) learn.findViewById(R.id.text1);
        TextView text2 = (TextView) learn.findViewById(R.id.text2);
        assertEquals(View.VISIBLE, card.findViewById(R.id.back).getVisibility());
        assertEquals("OH-lah", text2.getText().toString());
        assertEquals(View.VISIBLE, text2.getVisibility());
        assertTrue(text1.getTextSize() > text2.getTextSize());
        // Flipping phrase 1 marks it learned and sets topic 1's learn progress to 1.
        assertTrue(ProgressManager.getInstance().isPhraseLearned(1));
        assertEquals(1, ProgressManager.getInstance().topicLearnProgress(1));
        // A drawable alpha of 255 is fully opaque, so both buttons are drawn in full after the
        // first flip.
        assertEquals(255, learn.findViewById(R.id.button_play).getBackground().getAlpha());
        assertEquals(255, learn.findViewById(R.id.button_audio).getBackground().getAlpha());

        tap(learn, R.id.button_Phonetic);
        // INVISIBLE, unlike GONE, keeps the text's space in the layout. The switch's state is also
        // stored in Settings.
        assertEquals(View.INVISIBLE, text2.getVisibility());
        assertFalse(Settings.getInstance().isEnablePhoneticText());

        tap(learn, R.id.switch_languages);
        // Switching languages reverses which text is the larger one.
        assertTrue(text1.getTextSize() < text2.getTextSize());
        assertFalse(Settings.getInstance().isSwitchPhoneticText());
    }

    @Test
    public void ownVoiceIsRecordedOnceTheMicrophoneIsGrantedAndPlayedBack() throws Exception {
        // The controller is kept so the screen can be destroyed later while it is still recording.
        ActivityController<LearnActivity> screen = greetings();
        LearnActivity learn = screen.get();
        ((ViewGroup) learn.findViewById(R.id.view_scene)).getChildAt(0).findViewById(R.id.front).performClick();
        advance(1000);
        tap(learn, R.id.button_audio);
        assertEquals(View.VISIBLE, learn.findViewById(R.id.view_audio).getVisibility());

        tap(learn, R.id.button_record);
        // Without the permission, the first tap only requests RECORD_AUDIO, so the timer stays
        // hidden.
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(learn).getLastRequestedPermission().requestedPermissions[0]);
        TextView timer = (TextView) learn.findViewById(R.id.timerTextView);
        assertEquals(View.INVISIBLE, timer.getVisibility());

        shadowOf(learn.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap(learn, R.id.button_record);
        // Once the permission is granted, the same tap starts recording. The wait lasts until the
        // timer has counted past 00:00.
        waitFor(() -> !"00:00".equals(timer.getText().toString()));
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("00:0[1-9]"));
        // The audio helper is a private field of the fragment in R.id.container, and the recorder
        // and pool are private fields of that helper.
        Object audioUtils = field(learn.getFragmentManager().findFragmentById(R.id.container), "audioUtils");
        File record = new File(learn.getFilesDir(), "record.dat");
        // The recorder is expected to write to record.dat in the app's files folder.
        assertEquals(record.getPath(), shadowOf((MediaRecorder) field(audioUtils, "recorder")).getOutputPath());

        tap(learn, R.id.button_record);
        assertEquals(View.INVISIBLE, timer.getVisibility());
        new FileOutputStream(record).close(); // what the real MediaRecorder leaves behind
        tap(learn, R.id.button_play);
        SoundPool pool = (SoundPool) field(audioUtils, "soundPool");
        // This shadow doesn't report loads itself, so the test reports the recording as loaded.
        // The play is expected only after that.
        shadowOf(pool).notifyPathLoaded(record.getPath(), true);
        assertTrue(shadowOf(pool).wasPathPlayed(record.getPath()));

        // A card tap ends a recording, and its timer with it.
        tap(learn, R.id.button_record);
        waitFor(() -> !"00:00".equals(timer.getText().toString()));
        ((ViewGroup) learn.findViewById(R.id.view_scene)).getChildAt(1).findViewById(R.id.front).performClick();
        String stopped = timer.getText().toString();
        Thread.sleep(1500);
        idle();
        // The text is unchanged after 1.5 s, so the timer is no longer counting.
        assertEquals(stopped, timer.getText().toString());
        assertEquals(View.INVISIBLE, timer.getVisibility());

        // Leaving the screen while recording: its timer touches the gone screen no more.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions that reach the default handler from any thread are collected instead, and the
        // old handler is restored in finally so later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            tap(learn, R.id.button_record);
            waitFor(() -> !"00:00".equals(timer.getText().toString()));
            // The Home item finishes the screen, and the controller then takes it through pause,
            // stop and destroy while the recording is still running.
            learn.onMenuItemSelected(0, new RoboMenuItem(android.R.id.home));
            assertTrue(learn.isFinishing());
            screen.pause().stop().destroy();
            Thread.sleep(1500);
            idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // An empty list means nothing was thrown after the screen was gone.
        assertEquals(List.of(), crashes);
    }

    @Test
    public void shareOffersASnapshotOfTheCardsWithTheTellAFriendText() {
        LearnActivity learn = openGreetings();
        tap(learn, R.id.button_share);

        Intent chooser = shadowOf(learn).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The snapshot is inserted as a MediaStore image, and the stream extra is the new row's
        // uri under the images table.
        assertTrue(image.toString(), image.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        assertEquals("Learn languages with me", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I'm learning languages with Learn Play Languages. Try it too!\n http://site.example",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // Where the snapshot can't be stored, the text alone is shared.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
        });
        tap(learn, R.id.button_share);
        send = shadowOf(learn).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Only the image is left out: the subject and text are still sent.
        assertEquals("Learn languages with me", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void afterAGameOrQuizThePlayDialogReturnsAndAWonSectionUnlocksItsQuiz() {
        // Progress set before the screen opens: topic 1 partly learned and played in mode 5, and
        // topic 2 played in mode 4.
        ProgressManager.getInstance().topicLearnedPartially(1, false);
        ProgressManager.getInstance().topicPlayedInMode(1, 5);
        ProgressManager.getInstance().topicPlayedInMode(2, 4);
        LearnActivity learn = openGreetings();
        Topic topic = (Topic) learn.getIntent().getSerializableExtra("topic");
        // The play action's view opens the play dialog that start() taps.
        shadowOf(learn).getOptionsMenu().findItem(R.id.action_play).getActionView().performClick();

        PlayActivity play = start(learn, R.id.button_play, PlayActivity.class);
        EventBus.getDefault().post(new PlayFinishedEvent(topic));
        handBack(learn, play);

        QuizActivity quiz = start(learn, R.id.button_quiz, QuizActivity.class);
        EventBus.getDefault().post(new QuizFinishedEvent(topic));
        handBack(learn, quiz);
        // With topic 2 still at mode 4, a finished topic quiz leaves the section quiz locked.
        assertFalse(sectionQuizUnlocked());

        // Raising topic 2 to mode 5 before the next quiz makes its result unlock the section quiz.
        ProgressManager.getInstance().topicPlayedInMode(2, 5);
        quiz = start(learn, R.id.button_quiz, QuizActivity.class);
        EventBus.getDefault().post(new QuizFinishedEvent(topic));
        handBack(learn, quiz);
        assertTrue(sectionQuizUnlocked());
        assertEquals("The section quiz is now unlocked!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static LearnActivity openGreetings() {
        return greetings().get();
    }

    /**
     * The learn screen of "Greetings", with MainActivity beneath it paused as far as EventBus goes.
     */
    private static ActivityController<LearnActivity> greetings() {
        MainActivity main = startMain();
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.list);
        // Row 0 expands the first section, and row 1 is then its first topic, Greetings.
        clickItem(list, 0);
        clickItem(list, 1);
        ActivityController<LearnActivity> learn = Robolectric.buildActivity(LearnActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Stops MainActivity from also handling the finished events that the tests post.
        EventBus.getDefault().unregister(main);
        // Lets three seconds of the screen's timed start-up work run before any test taps.
        advance(3000);
        return learn;
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Taps a button of the play dialog once it takes taps, and builds the activity it starts.
     */
    private static <T extends Activity> T start(LearnActivity learn, int button, Class<T> type) {
        advance(600);
        playDialog(learn).getView().findViewById(button).performClick();
        idle();
        // A null result means tapping the button closed the play dialog.
        assertNull(playDialog(learn));
        return next(learn, type);
    }

    /**
     * The called activity closes (leaving EventBus as in onPause); its result goes back to learn,
     * which shows the play dialog again.
     */
    private static void handBack(Activity learn, Activity called) {
        // The called activity must already have finished itself, for example after the posted
        // finished event.
        assertTrue(called.isFinishing());
        EventBus.getDefault().unregister(called);
        // The called activity's own intent is passed as the request, along with its result code
        // and data, as the system would return them to learn.
        shadowOf(learn).receiveResult(called.getIntent(), shadowOf(called).getResultCode(),
                shadowOf(called).getResultIntent());
        idle();
        assertNotNull(playDialog(learn));
    }

    private static DialogFragment playDialog(Activity activity) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("play_dialog");
    }

    private static boolean sectionQuizUnlocked() {
        // Section 99 of "Spa" is the section holding Greetings. getOrCreate returns its quiz
        // progress record.
        return QuizProgressManager.getInstance().getOrCreate("Spa", SectionAndTopicDb.getInstance().getSection("Spa", 99)).unlocked;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field inherited from a
        // superclass throws NoSuchFieldException here.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
