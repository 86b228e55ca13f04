package biz.elririx.learnplaylanguages;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.app.MainActivity;
import biz.elririx.learnplaylanguages.app.SearchActivity;
import biz.elririx.learnplaylanguages.singleton.Settings;

import com.parse.ParseTestHelper;

import de.greenrobot.event.EventBusTestHelper;

import org.droidparts.inner.reader.DependencyReader;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.net.BindException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.time.Duration;
import java.util.List;

import standin.ParseServer;
import standin.TranslateServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric with the stand-in servers on this machine, and clears the
 * static state that would outlive a test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestCase.SoundPoolShadow.class)
public abstract class AppTestCase {

    /**
     * Records the phrase audio handed to SoundPool as (offset, length) of its file.
     */
    @Implements(SoundPool.class)
    public static class SoundPoolShadow extends ShadowSoundPool {
        public static final List<long[]> loads = new ArrayList<>();

        @Implementation
        protected int load(FileDescriptor fd, long offset, long length, int priority) {
            loads.add(new long[]{offset, length});
            return loads.size();
        }
    }

    private static final String[] SINGLETONS = {
            "singleton.Settings", "singleton.ProgressManager", "singleton.BillingProcessorManager",
            "db.ItemsDb", "db.SectionAndTopicDb", "db.UserGuideDb", "db.QuizProgressManager",
            "db.IAPItemManager", "utils.AudioUtils", "app.App"};

    /**
     * A test class run in another Robolectric sandbox has its own copy of the server classes; the
     * server it started already answers on the port.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        try {
            ParseServer.start(ParseServer.DEFAULT_PORT);
            TranslateServer.start(TranslateServer.DEFAULT_PORT);
        } catch (BindException alreadyServing) {
            // served by the copy of another sandbox
        }
    }

    @After
    public void resetStatics() throws Exception {
        idle();
        SoundPoolShadow.loads.clear();
        for (String name : SINGLETONS) {
            for (Field field : Class.forName("biz.elririx.learnplaylanguages." + name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        DependencyReader.tearDown();
        EventBusTestHelper.reset();
        ParseTestHelper.reset();
    }

    /**
     * MainActivity as after the first start was done (signed in or not).
     */
    protected static MainActivity startMain() {
        Settings.getInstance().setBool("start", true);
        Settings.getInstance().setBool("login", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * The search screen, opened from the section list's menu.
     */
    protected static SearchActivity openSearch() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_search);
        return next(main, SearchActivity.class);
    }

    protected static void clickItem(AbsListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        idle();
    }

    /**
     * Builds the activity that from asked to start last.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Lets time pass on the main looper, so that animations and delayed posts run.
     */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until condition holds, for answers that come from other threads.
     */
    protected static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    /**
     * The texts shown in the activity's window, action bar included.
     */
    public static List<String> screenText(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectText(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectText(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
