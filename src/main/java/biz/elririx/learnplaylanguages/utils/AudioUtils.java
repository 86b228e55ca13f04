/*
 * Plays short clips and language audio through one shared SoundPool, records the microphone to
 * 3GPP files, and decodes MP3 streams into slowed 16-bit PCM. The load paths playEffect, playAudio
 * and playRecorded each store the new sound id with setSoundId. Playback only begins when
 * SoundPool calls onLoadComplete, which stops the previous stream and plays the stored id at
 * playbackSpeed. Audio files are looked up first in bundled assets, then in the purchased-content
 * folder, then in the APK expansion zip, which is opened once and cached. getInstance builds an
 * instance over the application context, and release frees the pool and recorder and clears the
 * context.
 */
package biz.elririx.learnplaylanguages.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.util.Log;

import be.tarsos.dsp.io.UniversalAudioInputStream;
import be.tarsos.dsp.io.android.AndroidAudioPlayer;

import biz.elririx.learnplaylanguages.InAppPurchase;
import biz.elririx.learnplaylanguages.R;
import biz.elririx.learnplaylanguages.app.App;
import biz.elririx.learnplaylanguages.singleton.Settings;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import sonic.Sonic;

public class AudioUtils implements SoundPool.OnLoadCompleteListener {

    private static final String TAG = AudioUtils.class.getSimpleName();

    private static final String AUDIO_FOLDER = "audio";

    /**
     * Maps each effect to a raw resource id; Award and HighestAward use the same resource, so they
     * sound the same.
     */
    public static enum SoundEffect {
        Complete(R.raw.soundeffect_completemodule_chime_ss02755),
        TimeUp(R.raw.soundeffect_timeup_buzzer_08195),
        Award(R.raw.soundeffect_highestaward_chime_06434),
        HighestAward(R.raw.soundeffect_highestaward_chime_06434);

        public int resId;

        private SoundEffect(int resId) {
            this.resId = resId;
        }
    }


    /**
     * Describes where to read a clip: a descriptor plus the byte window (start offset, length)
     * that SoundPool.load takes. A plain content file gets offset 0 and its full length, while an
     * asset or zip entry gives a window inside a larger file.
     */
    public static class FileInfo {
        public FileDescriptor fileDescriptor;
        public long fileLength;
        public long fileStartOffset;
    }

    /**
     * Created lazily by getInstance; the public constructor can still build other instances, each
     * with its own SoundPool.
     */
    private static AudioUtils sInstance;
    private Context context;

    private SoundPool soundPool;
    /**
     * Id of the most recently requested load, where 0 means none. onLoadComplete plays this id, so
     * a newer request decides which clip starts.
     */
    private int soundId;
    /**
     * Stream returned by the last play call; stop and unload use it to halt that stream.
     */
    private int streamId;

    /**
     * Cached expansion zip; it stays null while the file cannot be opened, so each lookup tries
     * again.
     */
    private ZipResourceFile zipResourceFile;
    /**
     * Rate passed to SoundPool.play, where 1.0 is normal speed.
     */
    private float playbackSpeed = 1.0f;

    private MediaRecorder recorder;
    private boolean isRecording;


    private UniversalAudioInputStream tarsosAudioInputStream;
    private AndroidAudioPlayer tarsosAudioPlayer;
    private AudioFormat audioFormat;

    private int newSequenceMs;
    private int newSeekWindowMs;
    private int newOverlapMs;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized AudioUtils getInstance() {
        if (sInstance == null) {
            sInstance = new AudioUtils(App.get());
        }

        return sInstance;
    }

    public AudioUtils(Context context) {
        this.context = context;
        // Allows up to 10 simultaneous streams on the music stream. The listener is registered
        // before any load can start, so no completion is missed.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
        soundPool.setOnLoadCompleteListener(this);

        newSequenceMs = 150;
        newSeekWindowMs = 180;
        newOverlapMs = 20;

    }

    public void release() {
        context = null;
        soundPool.release();
        if (recorder != null)
            recorder.release();
    }

    /**
     * Checks the user setting here; the overload below also checks the app-level flag, so both
     * must be on for the effect to play.
     */
    public void playEffect(SoundEffect effect) {
        if (Settings.getInstance().isSoundEffectEnabled())
            playEffect(effect.resId);
    }

    public void playEffect(int resId) {
        if (App.get().isSoundEffectsEnabled())
            try {

                // Loading is asynchronous, so playback starts in onLoadComplete using the id
                // stored here. The clip loaded before is freed first; a stream of it plays on.
                if (getSoundId() != 0)
                    soundPool.unload(getSoundId());
                int soundId = soundPool.load(context, resId, 0);
                setSoundId(soundId);
            } catch (Exception ex) {
                Log.e(TAG, "Play Error", ex);
            }
    }


    /**
     * Reads MP3 frames and skips them until their summed duration reaches startMs. It then decodes
     * to PCM until the sum reaches startMs + maxMs or the stream ends, and runs the result through
     * Sonic. Example: with 26 ms frames, startMs 100 and maxMs 52, decoding starts with the frame
     * that brings the total to 104 ms. It stops after the frame at 156 ms (at least 152), which
     * gives 3 frames. The input stream is closed in every case.
     */
    public byte[] decode(InputStream inputStream, int startMs, int maxMs)
            throws IOException, DecoderException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream(1024);
        float totalMs = 0;
        boolean seeking = true;
        // The decoded format, kept for Sonic; 44100 Hz mono until a frame is decoded.
        int sampleRate = 44100;
        int channels = 1;

        try {

            Bitstream bitstream = new Bitstream(inputStream);
            Decoder decoder = new Decoder();

            boolean done = false;
            while (!done) {
                Header frameHeader = bitstream.readFrame();
                if (frameHeader == null) {
                    done = true;
                } else {
                    // Skipped frames are counted too, so startMs is measured from the start of the
                    // stream.
                    totalMs += frameHeader.ms_per_frame();

                    if (totalMs >= startMs) {
                        seeking = false;
                    }

                    if (!seeking) {
                        SampleBuffer output = (SampleBuffer) decoder.decodeFrame(
                                frameHeader, bitstream);

                        sampleRate = output.getSampleFrequency();
                        channels = output.getChannelCount();

                        // Only the first getBufferLength() samples are this frame's; a stereo
                        // frame's samples alternate left and right.
                        short[] pcm = output.getBuffer();
                        for (int i = 0; i < output.getBufferLength(); i++) {
                            short s = pcm[i];
                            // Each sample is written low byte first (0x1234 becomes 0x34 then
                            // 0x12), which gives little-endian 16-bit PCM.
                            outStream.write(s & 0xff);
                            outStream.write((s >> 8 & 0xff));
                        }
                    }

                    if (totalMs >= (startMs + maxMs)) {
                        done = true;
                    }
                }
                // closeFrame runs for skipped and decoded frames alike, so the next readFrame
                // moves on to the following frame.
                bitstream.closeFrame();
            }

            // Configured for the decoded sample rate and channels. Speed 0.7 keeps pitch and makes
            // the output about 1.43 times the input length.
            Sonic sonic = new Sonic(sampleRate, channels);
            sonic.setSpeed(0.7f);
            sonic.setPitch(1f);
            sonic.setVolume(1f);
            sonic.setQuality(0);
            sonic.setChordPitch(false);

            byte[] inBuffer;

            // inBuffer holds all decoded bytes, so the first read passes everything to Sonic. The
            // next read returns -1 and triggers the flush. With nothing decoded the buffer is
            // empty, the read returns 0, and the loop just flushes once.
            inBuffer = new byte[outStream.toByteArray().length];
            byte[] outBuffer;

            // The inner loop drains Sonic until it returns nothing, so this size only sets the
            // chunk size.
            outBuffer = new byte[inBuffer.length * 2];
            ByteArrayInputStream inByteS = new ByteArrayInputStream(outStream.toByteArray());
            ByteArrayOutputStream outByteS = new ByteArrayOutputStream();
            int numRead = 0;

            do {
                numRead = inByteS.read(inBuffer, 0, inBuffer.length);
                if (numRead <= 0) {
                    sonic.flushStream();
                } else {
                    sonic.writeBytesToStream(inBuffer, numRead);
                }
                int numWritten;
                do {
                    numWritten = sonic.readBytesFromStream(outBuffer, outBuffer.length);
                    if (numWritten > 0) {
                        outByteS.write(outBuffer, 0, numWritten);
                    }
                } while (numWritten > 0);
            } while (numRead > 0);
            inByteS.close();
            outByteS.close();
            outBuffer = outByteS.toByteArray();
            return outBuffer;


        } catch (BitstreamException e) {
            // Bitstream failures reach the caller as IOException, carrying only the message text.
            throw new IOException("Bitstream error: " + e);
        } catch (DecoderException e) {
            Log.w(TAG, "Decoder error", e);
            // The new exception carries the original's text, and the original itself is only
            // logged.
            throw new DecoderException(e.toString(), new Throwable());
        } finally {
            inputStream.close();

        }
    }

    /**
     * Builds the bundled asset path; for foreign language "FR" and file hello.mp3 it gives
     * audio/fr/hello.mp3.
     */
    public static String getAssetAudioPath(String filename) {
        return String.format("%s/%s/%s", AUDIO_FOLDER, App.get().getForeignLang().toLowerCase(), filename);
    }

    /**
     * Same layout under the purchased-content folder, except the language code keeps its case
     * here.
     */
    public static String getContentAudioPath(String filename) {

        String path = InAppPurchase.getAudioPath(App.get());
        return String.format("%s/%s/%s", path, App.get().getForeignLang(), filename);

    }

    /**
     * Returns null when audio is off, when the name is blank, or when the zip fallback finds no
     * expansion file. Otherwise it returns a FileInfo whose descriptor is null if every source
     * failed. The content file and the zip are tried only when opening the asset throws
     * FileNotFoundException; any other asset error is logged and nothing else is tried.
     */
    public FileInfo getAudioFileInfo(String filename)  {

        FileInfo fileInfo = null;

        if (App.get().isAudioEnabled() && filename != null && !filename.trim().isEmpty()) {
            AssetFileDescriptor afd = null;
            FileDescriptor fileDescriptor = null;
            long fileLength = 0;
            long fileStartOffset = 0;
            try {

                String assetPathString = getAssetAudioPath(filename);
                afd = App.get().getApplicationContext().getAssets().openFd(assetPathString);

            } catch (FileNotFoundException e) {

                String audiofile = getContentAudioPath(filename);
                File file = new File(audiofile);
                // For a content file the offset stays 0 and the length is the whole file.
                if (file.exists()) {

                    try {
                        RandomAccessFile raf = new RandomAccessFile(audiofile, "r");
                        fileLength = raf.length();
                        fileDescriptor = raf.getFD();
                    } catch (IOException ie) {

                        Log.e(TAG, "getAudioFileDescriptor - content Error", ie);
                    }

                } else {
                    try {

                        //Fall back to the APK expansion file
                        ZipResourceFile zipFile = getZipResourceFile();
                        if (zipFile == null)
                            return null;

                        // Inside the zip the entry has the same path as the bundled asset.
                        String assetFile = getAssetAudioPath(filename);
                        afd = zipFile.getAssetFileDescriptor(assetFile);
                    } catch (Exception ie) {
                        Log.e(TAG, "getAudioFileDescriptor - zip Error", ie);
                    }
                }

            } catch (Exception ex) {

                Log.e(TAG, "getAudioFileDescriptor - asset Error", ex);
            }

            fileInfo = new FileInfo();
            if (afd != null) {
                fileInfo.fileDescriptor = afd.getFileDescriptor();
                fileInfo.fileLength = afd.getLength();
                fileInfo.fileStartOffset = afd.getStartOffset();
            } else {
                fileInfo.fileDescriptor = fileDescriptor;
                fileInfo.fileLength = fileLength;
                fileInfo.fileStartOffset = fileStartOffset;
            }
        }

        return fileInfo;
    }


    /**
     * Playback starts later in onLoadComplete. A null FileInfo makes the load throw, and the
     * exception is caught and logged. This checks the Settings audio flag, while getAudioFileInfo
     * also checks the App flag.
     */
    public void playAudio(String filename) {

        if (Settings.getInstance().isAudioEnabled() && filename != null && !filename.trim().isEmpty()) {
            try {

                // Stops and frees the previous clip before loading the next one.
                unload();

                FileInfo fileInfo = getAudioFileInfo(filename);

                int soundId = soundPool.load(fileInfo.fileDescriptor, fileInfo.fileStartOffset,
                        fileInfo.fileLength, 1);
                setSoundId(soundId);

            } catch (Exception ex) {
                Log.e(TAG, "Play Error", ex);
            }
        }
    }

    /**
     * Releases any previous recorder first. Source, output format and encoder are set before the
     * output file and prepare, the order MediaRecorder requires. If prepare fails the error is
     * logged and isRecording is not set.
     */
    public void startRecording(String file) {

        if (recorder != null) {
            recorder.release();
        }
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        recorder.setOutputFile(file);

        try {
            recorder.prepare();
            recorder.start();
            isRecording = true;
        } catch (IOException e) {
            Log.e(TAG, "io problems while preparing [" + file + "]: " + e.getMessage());
        }
    }

    public void stopRecording() {
        // Only a recorder that actually started is stopped. It is released on the next
        // startRecording or on release.
        if (recorder != null && isRecording) {
            recorder.stop();
            isRecording = false;
        }
    }

    /**
     * Loads a recorded file by its path; a missing file is skipped without logging.
     */
    public void playRecorded(String filename) {
        try {
            File file = new File(filename);
            if (file.exists()) {

                unload();
                int soundId = soundPool.load(filename, 1);
                setSoundId(soundId);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Play Error", ex);
        }
    }


    public void stop() {

        // The field is read once, so the check and the stop use the same id.
        int streamId = this.streamId;
        // 0 means nothing has played yet.
        if (streamId > 0)
            try {
                soundPool.stop(streamId);
            } catch (Exception ex) {
                Log.e(TAG, "Stop error", ex);
            }
    }

    public void pauseAll() {
        try {
            // autoPause pauses every active stream of this pool.
            soundPool.autoPause();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called after every load, effects included. It stops the previous stream so clips do not
     * overlap, then plays the most recently stored id at full volume, priority 1, with no loop, at
     * playbackSpeed.
     */
    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        stop();
        //play new sound

        float volume = 1;
        streamId = soundPool.play(getSoundId(), volume, volume, 1, 0, getPlaybackSpeed());
    }


    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    public void setPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
    }

    public boolean isRecording() {
        return isRecording;
    }


    /**
     * Resets the sound id to 0 so later unloads do nothing.
     */
    private synchronized void unload() {
        // Pauses the last stream before unloading so the clip stops at once, whereas playEffect
        // leaves its earlier stream playing.
        int soundId = getSoundId();
        if (soundId != 0) {
            soundPool.pause(streamId);
            soundPool.unload(soundId);
            setSoundId(0);
        }
    }

    /**
     * Returns the music-stream volume as a fraction; level 7 of 15 gives about 0.47.
     */
    private float getVolume() {

        AudioManager audioManager =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return actualVolume / maxVolume;
    }

    private synchronized int getSoundId() {
        return soundId;
    }

    private void setSoundId(int soundId) {
        this.soundId = soundId;
    }

    /**
     * Synchronized, so concurrent callers do not open the zip twice. It opens main version 100
     * with patch version 0, and a failed open leaves the field null so the next call retries.
     */
    private synchronized ZipResourceFile getZipResourceFile() {

        if (this.zipResourceFile == null) {
            int patchVersionCode = 0;

            try {
                this.zipResourceFile = APKExpansionSupport.getAPKExpansionZipFile(App.get(), 100, patchVersionCode);
            } catch (IOException e) {

                this.zipResourceFile = null;
            }
        }
        return this.zipResourceFile;
    }
}
