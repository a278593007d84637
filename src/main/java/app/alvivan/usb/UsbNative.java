/*
 * Declares the JNI entry points of the native USB audio engine, all reached through the single
 * shared instance. Loading alvivan_usb in the static block ties the library's availability to
 * class initialization, so a load failure appears where the class is first touched.
 * MainActivity.setUsbQueueLatency catches that case.
 */
package app.alvivan.usb;

// USB 音频引擎的 native 接口，实现在 alvivan_usb 库中。
public final class UsbNative {
    /**
     * One shared instance. If alvivan_usb fails to load in the static block, the error surfaces on
     * first access to this class.
     */
    public static final UsbNative instance = new UsbNative();

    public final native String probe(String path);
    public final native String open(int fd, byte[] descriptor);
    /**
     * It takes the same fd and descriptor bytes as open, plus a starting volume in dB.
     */
    public final native String openDevice(int fd, byte[] descriptor, double startVolumeDb);
    public final native String play();
    public final native String playFile(String path, double seconds, int packetsPerUrb, int urbCount);
    public final native String playSine(int rate, int bits, double seconds, double amplitudeDb, int packetsPerUrb, int urbCount);
    public final native String pause();
    public final native String stopPlayback();
    public final native String load(String path, long startMs, boolean autoPlay, double rgTrackGain, String[] infoJson);
    public final native String setNext(String path, double rgTrackGain);
    public final native void   stop();
    public final native void   close();
    public final native String poll(boolean includeStats);
    public final native String ratesJson();
    public final native String setDsdMode(String mode);
    public final native String descriptorText();
    public final native String descriptorJson();
    public final native String setEq(boolean enabled, double preamp, double[] freqs, double[] gains, double q);
    public final native String setReplayGain(double curDb, double nextDb);
    public final native void   setFadeGain(double db, int ms);
    public final native String setVolumeDb(double db);
    public final native String stepVolumeDb(double deltaDb);
    public final native String volumeJson();
    public final native String seek(long positionMs);
    public final native void   setLongFeedback(boolean enabled);
    public final native boolean longFeedback();
    /**
     * MainActivity calls this with 256 while the activity is in the foreground and 3000 while it
     * is in the background, and catches any Throwable from it.
     */
    public final native void   setQueueMs(int queueMs);
    public final native void   simulateStall(int durationMs, int delayMs);
    public final native String statsJson();

    static { System.loadLibrary("alvivan_usb"); }
}
