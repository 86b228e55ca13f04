package biz.elririx.learnplaylanguages;

import biz.elririx.learnplaylanguages.app.App;
import biz.elririx.learnplaylanguages.utils.AudioUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class AudioLookupTest extends AppTestCase {

    @Test
    public void aPhraseMissingFromTheAssetsIsPlayedFromTheExpansionZip() throws Exception {
        byte[] audio = "ID3 the phrase from the expansion zip".getBytes(StandardCharsets.US_ASCII);
        App app = App.get();
        // Shared storage as on a device, so that the app has an OBB folder.
        ShadowEnvironment.addExternalDir("sdcard");
        File obb = new File(app.getObbDir(), "main.100." + app.getPackageName() + ".obb");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(stored("audio/spa/item_99.mp3", audio));
            zip.write(audio);
        }

        AudioUtils.getInstance().playAudio("item_99.mp3");

        assertEquals(1, SoundPoolShadow.loads.size());
        long offset = indexOf(Files.readAllBytes(obb.toPath()), audio);
        assertArrayEquals(new long[]{offset, audio.length}, SoundPoolShadow.loads.get(0));
    }

    private static ZipEntry stored(String name, byte[] data) {
        ZipEntry entry = new ZipEntry(name);
        CRC32 crc = new CRC32();
        crc.update(data);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        entry.setCrc(crc.getValue());
        return entry;
    }

    private static long indexOf(byte[] file, byte[] part) {
        for (int i = 0; i + part.length <= file.length; i++) {
            if (Arrays.equals(file, i, i + part.length, part, 0, part.length)) {
                return i;
            }
        }
        return -1;
    }
}
