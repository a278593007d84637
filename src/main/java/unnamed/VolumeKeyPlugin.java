package unnamed;

import android.content.Context;

/**
 * The app's plugin: the USB spike, the USB engine (kept for the volume keys), the audio route,
 * the AAudio channel and the media-service channel.
 */
public final class VolumeKeyPlugin implements Plugin {
    public UsbEngine engine;

    @Override
    public void onAttachedToEngine(Context context, BinaryMessenger messenger) {
        UsbSpikePlugin spike = new UsbSpikePlugin(context, messenger);
        engine = new UsbEngine(context, messenger, spike);
        new AudioRoutePlugin(context, messenger);
        new CallChannel(messenger, "app.alvivan/aaudio").setHandler(new CpuStatsCallHandler(-1, 0));
        new PlatformChannelHandler(context, messenger);
    }
}
