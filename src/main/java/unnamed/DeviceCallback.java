package unnamed;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

/** Audio output changes (kind 1): each addition or removal pushes the route to AudioRoutePlugin's listener. */
public final class DeviceCallback extends AudioDeviceCallback {
    public final int kind;
    public final AudioRoutePlugin plugin;

    public DeviceCallback(int kind, AudioRoutePlugin plugin) {
        this.kind = kind;
        this.plugin = plugin;
    }

    @Override
    public final void onAudioDevicesAdded(AudioDeviceInfo[] added) {
        AudioRoutePlugin.notifyRoute(plugin);
    }

    @Override
    public final void onAudioDevicesRemoved(AudioDeviceInfo[] removed) {
        AudioRoutePlugin.notifyRoute(plugin);
    }
}
