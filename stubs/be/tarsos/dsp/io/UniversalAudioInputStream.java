// Stand-in for TarsosDSP's be.tarsos.dsp.io.UniversalAudioInputStream: the app only declares a
// field of this type and never uses it, so the class is empty.
package be.tarsos.dsp.io;

public class UniversalAudioInputStream {
}
