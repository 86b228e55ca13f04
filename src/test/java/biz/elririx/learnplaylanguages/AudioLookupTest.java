/*
 * Tests how the audio helper singleton finds, decodes and plays phrase clips. The tests run
 * against a SoundPool shadow that reports each load later on the main looper and numbers play
 * streams 101, 102 and so on. The shadow records the stream ids it is asked to pause or stop, so a
 * test can read them back from the helper's own pool. The tests cover switching from one playing
 * phrase to another, slowing decoded clips to PCM, and loading a phrase from inside an expansion
 * zip at its byte offset.
 */
package biz.elririx.learnplaylanguages;

import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import biz.elririx.learnplaylanguages.app.App;
import biz.elririx.learnplaylanguages.app.SearchActivity;
import biz.elririx.learnplaylanguages.utils.AudioUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Every test in the class gets this shadow in place of SoundPool, so all loads and plays made by
 * the app go through it.
 */
@Config(shadows = AudioLookupTest.StreamsShadow.class)
public class AudioLookupTest extends AppTestCase {

    /**
     * As on a device: a loaded clip is reported on the main looper, and each play starts a stream
     * whose id is not the clip's.
     */
    @Implements(SoundPool.class)
    public static class StreamsShadow extends SoundPoolShadow {
        /**
         * Stream ids in the order they were passed to pause. Each list belongs to one shadow
         * instance, which is why the test reads the shadow of the helper's own pool.
         */
        final List<Integer> paused = new ArrayList<>();
        final List<Integer> stopped = new ArrayList<>();
        /**
         * Counts the plays: the first play returns 101 and the second returns 102.
         */
        private int streams;
        /**
         * The load callback that load() posts calls this listener, so it has to be set before the
         * first posted load runs.
         */
        private SoundPool.OnLoadCompleteListener listener;
        /**
         * The real pool, handed back to the listener as the pool whose clip finished loading.
         */
        @RealObject
        private SoundPool pool;

        @Implementation
        protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
            this.listener = listener;
            // The base shadow still gets the listener, so its own bookkeeping is kept.
            super.setOnLoadCompleteListener(listener);
        }

        @Implementation
        protected int load(FileDescriptor fd, long offset, long length, int priority) {
            int id = super.load(fd, offset, length, priority);
            // The callback is posted rather than called straight away, so the load only completes
            // when the main looper runs (idle() in the tests). A status of 0 reports a successful
            // load to the listener.
            new Handler(Looper.getMainLooper()).post(() -> listener.onLoadComplete(pool, id, 0));
            return id;
        }

        @Implementation
        protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop,
                float rate, int playerIId) {
            super._play(soundID, leftVolume, rightVolume, priority, loop, rate, playerIId);
            // The base play still runs for its bookkeeping, but its return value is replaced with
            // 100 plus the play count.
            return 100 + ++streams;
        }

        @Implementation
        protected void pause(int streamID) {
            // Only recorded: pause is not passed on to the base shadow.
            paused.add(streamID);
        }

        @Implementation
        protected void stop(int streamID) {
            stopped.add(streamID);
        }
    }

    @Test
    public void aPhraseTappedWhileAnotherPlaysPausesAndStopsTheOneThatPlays() {
        SearchActivity search = openSearch();
        ListView list = (ListView) search.findViewById(android.R.id.list);
        // Tapping the first row, then running the posted load callback, starts its stream as 101
        // before the second row is tapped.
        list.getChildAt(0).performClick();
        idle();
        list.getChildAt(1).performClick();
        idle();

        // The pool sits in the helper's private soundPool field, so it is read by reflection, and
        // Shadow.extract returns the StreamsShadow attached to it.
        StreamsShadow pool = Shadow.extract(ReflectionHelpers.getField(AudioUtils.getInstance(), "soundPool"));
        // The first phrase plays as stream 101: it is paused when the second is asked for, and
        // stopped when the second has loaded.
        assertEquals(List.of(101), pool.paused);
        assertEquals(List.of(101), pool.stopped);
    }

    @Test
    public void slowingAClipKeepsOnlyItsDecodedSamplesEachInItsChannel() throws Exception {
        AudioUtils audio = AudioUtils.getInstance();
        // A phrase as shipped: 31 MPEG-2 frames of 576 mono samples at 16 kHz, slowed to 0.7.
        byte[] phrase = audio.decode(App.get().getAssets().open("audio/spa/item_05.mp3"), 0, 60000);
        // The expected length is 31 × 576 samples × 2 bytes = 35712 bytes, divided by 0.7 = about
        // 51017 bytes. The allowed difference of 1152 bytes is one frame.
        assertEquals(31 * 576 * 2 / 0.7, phrase.length, 576 * 2);

        // Stereo at 44.1 kHz with a tone on the left only: the right stays silent.
        byte[] stereo = audio.decode(getClass().getResourceAsStream("/left_tone_stereo.mp3"), 0, 60000);
        // Samples are 16-bit little-endian, left then right, so each 4-byte frame holds its right
        // sample at bytes 2 and 3. That is why i starts at 2 and steps by 4.
        int loudestRight = 0;
        for (int i = 2; i + 1 < stereo.length; i += 4) {
            // The low byte is masked and the high byte keeps its sign through the shift and the
            // short cast. For example, bytes 0x10 and 0xFF give 0xFF10, which is −240, so the peak
            // becomes 240.
            loudestRight = Math.max(loudestRight, Math.abs((short) ((stereo[i] & 0xff) | stereo[i + 1] << 8)));
        }
        // 44100 × 4 / 2 = 88200 bytes is half a second of 16-bit stereo. Longer than that, with
        // the right channel's peak under 16, passes.
        assertTrue(stereo.length > 44100 * 4 / 2 && loudestRight < 16);
    }

    @Test
    public void aPhraseMissingFromTheAssetsIsPlayedFromTheExpansionZip() throws Exception {
        byte[] audio = "ID3 the phrase from the expansion zip".getBytes(StandardCharsets.US_ASCII);
        App app = App.get();
        // Shared storage as on a device, so that the app has an OBB folder.
        ShadowEnvironment.addExternalDir("sdcard");
        // The file is named in the main.<n>.<package>.obb pattern and placed in the app's OBB
        // folder.
        File obb = new File(app.getObbDir(), "main.100." + app.getPackageName() + ".obb");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            // The entry is stored rather than deflated, so its bytes appear unchanged in the zip
            // file and can be played by offset and length.
            zip.putNextEntry(stored("audio/spa/item_99.mp3", audio));
            zip.write(audio);
        }

        AudioUtils.getInstance().playAudio("item_99.mp3");

        // The shared loads list of the base shadow holds one {offset, length} pair per load.
        // Exactly one load is expected.
        assertEquals(1, SoundPoolShadow.loads.size());
        // The expected offset is where the clip's bytes first occur in the zip as written.
        long offset = indexOf(Files.readAllBytes(obb.toPath()), audio);
        assertArrayEquals(new long[]{offset, audio.length}, SoundPoolShadow.loads.get(0));
    }

    /**
     * ZipOutputStream writes a STORED entry's size and CRC-32 into its header, and it throws
     * ZipException if they are not set before putNextEntry.
     */
    private static ZipEntry stored(String name, byte[] data) {
        ZipEntry entry = new ZipEntry(name);
        CRC32 crc = new CRC32();
        crc.update(data);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        entry.setCrc(crc.getValue());
        return entry;
    }

    /**
     * Returns the first index at which part occurs whole in file, or −1 if it never does. For a
     * 3-byte part in a 10-byte file, i runs from 0 to 7.
     */
    private static long indexOf(byte[] file, byte[] part) {
        for (int i = 0; i + part.length <= file.length; i++) {
            if (Arrays.equals(file, i, i + part.length, part, 0, part.length)) {
                return i;
            }
        }
        return -1;
    }
}
