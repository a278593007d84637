/*
 * Connects the app's activity lifecycle and the hardware volume keys to the native USB audio
 * engine. On pause and resume the activity changes the USB queue length through
 * setUsbQueueLatency. While the engine is active, volume key events are kept from the system and
 * sent to the engine instead. The engine is found through AppHolder.bridge, its plugin registry
 * and the VolumeKeyPlugin, and any missing link in that chain means the system handles the key.
 */
package app.alvivan;

import android.util.Log;
import android.view.KeyEvent;

import app.alvivan.usb.UsbNative;

import unnamed.Bridge;
import unnamed.BridgeActivity;
import unnamed.EventRunnable;
import unnamed.NamedValue;
import unnamed.MapUtils;
import unnamed.Plugin;
import unnamed.PluginRegistry;
import unnamed.UsbEngine;
import unnamed.VolumeKeyPlugin;

public final class MainActivity extends BridgeActivity {

    // 回到前台时 USB 队列降至 256ms；转入后台时恢复 3000ms。
    public static void setUsbQueueLatency(boolean playing) {
        // Throwable is caught, not Exception, so a failure to load or link the native library only
        // logs a warning and does not crash a lifecycle callback.
        try {
            UsbNative.instance.setQueueMs(playing ? 256 : 3000);
        } catch (Throwable t) {
            Log.w("AlvivanUsb", "setQueueMs failed: " + t);
        }
    }

    // 引擎激活时由引擎接管物理 vol± 键（按住时每 3 次重复处理一次）；否则原样交给系统。
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        if (code == KeyEvent.KEYCODE_VOLUME_UP || code == KeyEvent.KEYCODE_VOLUME_DOWN) {
            Bridge bridge = AppHolder.bridge;
            PluginRegistry registry;
            Plugin found;
            if (bridge != null && (registry = bridge.registry) != null) {
                found = registry.plugins.get(VolumeKeyPlugin.class);
            } else {
                found = null;
            }
            VolumeKeyPlugin plugin = found instanceof VolumeKeyPlugin ? (VolumeKeyPlugin) found : null;
            UsbEngine engine = plugin != null ? plugin.engine : null;
            // When the engine is active, both the down and up events are consumed, even when
            // nothing is sent; repeats 0, 3, 6 and so on are forwarded.
            if (engine != null && engine.active) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() % 3 == 0) {
                    boolean up = code == KeyEvent.KEYCODE_VOLUME_UP;
                    // A null connection skips sending but the key stays consumed.
                    if (engine.active && engine.connection != null) {
                        engine.sendEvent(MapUtils.mapOf(new NamedValue[]{
                                new NamedValue("type", "volumeKey"),
                                new NamedValue("up", up)
                        }));
                        engine.executor.execute(new EventRunnable(engine, up));
                    }
                }
                return true; // 已接管
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onPause() {
        // The queue is lengthened before super.onPause, and shortened only after super.onResume
        // has finished.
        setUsbQueueLatency(false);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        setUsbQueueLatency(true);
    }
}
