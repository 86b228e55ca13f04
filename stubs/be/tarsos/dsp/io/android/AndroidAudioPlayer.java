// Stand-in for TarsosDSP's be.tarsos.dsp.io.android.AndroidAudioPlayer: the app only declares a
// field of this type and never uses it, so the class is empty.
package be.tarsos.dsp.io.android;

public class AndroidAudioPlayer {
}
