package app.alvivan.usb;

// AAudio 播放引擎的 native 接口，实现在 alvivan_usb 库中。
public final class AAudioNative {
    /**
     * One shared instance. The static block loads alvivan_usb when the class is first used.
     */
    public static final AAudioNative instance = new AAudioNative();

    public final native String play(String path, int mode);
    public final native String pause();
    public final native String resume();
    public final native void stop();
    public final native String statsJson();

    static { System.loadLibrary("alvivan_usb"); }
}
