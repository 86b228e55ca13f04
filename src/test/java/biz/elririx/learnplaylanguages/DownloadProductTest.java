/*
 * Drives DownloadProductActivity with download entries stored in Settings and with completion
 * events posted on EventBus. It checks the list of running downloads, that the screen stays open
 * while one still runs and finishes after the last ends, and that its polling thread is gone once
 * the activity is destroyed. Sleeps give the once-a-second poll time to run.
 */
package biz.elririx.learnplaylanguages;

import android.view.View;
import android.widget.ListView;

import biz.elririx.learnplaylanguages.app.DownloadProductActivity;
import biz.elririx.learnplaylanguages.events.DownloadCompletedEvent;
import biz.elririx.learnplaylanguages.singleton.Settings;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DownloadProductTest extends AppTestCase {

    @Test
    public void theScreenListsRunningDownloadsClosesWhenTheLastEndsAndStopsPollingWithIt() throws Exception {
        Settings.getInstance().setDownloadJSONArray("travel", "Travel", 100, 3);
        Settings.getInstance().setDownloadJSONArray("food", "Food", 40, 2);
        // setup() takes the activity through create, start and resume, so its polling is running.
        ActivityController<DownloadProductActivity> screen = Robolectric.buildActivity(DownloadProductActivity.class).setup();
        DownloadProductActivity downloads = screen.get();
        poll();
        // Of the two stored entries, one row is listed after the first poll.
        assertEquals(1, ((ListView) downloads.findViewById(R.id.downloadListView)).getAdapter().getCount());

        // One download ends while another still runs: the screen stays.
        EventBus.getDefault().post(new DownloadCompletedEvent());
        // Gives the event handler time to run, so the check below would see the screen finishing
        // if it did.
        Thread.sleep(500);
        assertFalse(downloads.isFinishing());

        // The food entry now gets the same values as travel. After the next poll, the screen shows
        // its no-downloads text.
        Settings.getInstance().setDownloadJSONArray("food", "Food", 100, 3);
        poll();
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.noDownloadFoundTextView).getVisibility());
        EventBus.getDefault().post(new DownloadCompletedEvent());
        waitFor(downloads::isFinishing);
        assertTrue(downloads.isFinishing());

        screen.pause().stop().destroy();
        // Waits for the poller count to reach zero after destroy.
        waitFor(() -> pollers() == 0);
        assertEquals(0, pollers());
    }

    /**
     * Lets the screen's once-a-second poll run.
     */
    private static void poll() throws InterruptedException {
        // 1200 ms is more than one poll period. idle() then runs whatever the poll posted to the
        // main looper.
        Thread.sleep(1200);
        idle();
    }

    private static long pollers() {
        // Counts live threads that have any stack frame whose class name starts with the
        // activity's name. The prefix match also covers its inner and anonymous classes.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(DownloadProductActivity.class.getName()))).count();
    }
}
