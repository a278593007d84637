package unnamed;

import android.app.Activity;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * The engine object: its plugin registry, the messenger between this side and the Dart side, and
 * the engine's own channels. The Dart side is a host that is not rebuilt: whoever plays it sets
 * {@link #dart} and hands its messages to {@link #receive}.
 */
public final class Bridge implements BinaryMessenger {
    public final Activity activity;
    public final PluginRegistry registry = new PluginRegistry();
    public final HashMap<String, BinaryMessageReceiver> handlers = new HashMap<>();
    /** The Dart side's end: what this side sends goes there. */
    public BinaryMessenger dart;

    public Bridge(Activity activity) {
        this.activity = activity;
        startKeysAndSettings();
        startEngineHandlers();
    }

    /** flutter/settings (sent once), flutter/keyevent and flutter/keyboard. */
    private void startKeysAndSettings() {
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReplyCallback callback) {
        BinaryMessenger dart = this.dart;
        if (dart == null) {
            Log.w("Bridge", "No Dart side attached; dropped a message on " + channel);
            return;
        }
        dart.send(channel, message, callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageReceiver handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** A message from the Dart side; one with no handler gets no reply. */
    public void receive(String channel, ByteBuffer message, BinaryReplyCallback reply) {
        BinaryMessageReceiver handler = handlers.get(channel);
        if (handler == null) {
            Log.w("Bridge", "No handler for channel " + channel);
            return;
        }
        handler.onMessage(message, reply);
    }

    /** flutter/platform, flutter/textinput, flutter/localization, flutter/processtext, flutter/platform_views. */
    private void startEngineHandlers() {
        HostController host = new HostController(activity);
        new PlatformChannelHandler(this, 20);
        // The plugins reach the callbacks that the channels registered, as they registered them.
        new PlatformChannelHandler(host, (ChannelCallback) ((PlatformChannelHandler) handlers.get("flutter/platform")).first);
        new PlatformChannelHandler(this, 25);
        new PlatformChannelHandler(activity.findViewById(android.R.id.content),
                activity.getSystemService(android.view.inputmethod.InputMethodManager.class),
                (InputCallback) ((PlatformChannelHandler) handlers.get("flutter/textinput")).first);
        // The localization channel's second is the context its callback reads the strings of.
        new PlatformChannelHandler(this, 21).second = activity;
        new PlatformChannelHandler(this, activity.getPackageManager());
        CompositionViewController composition = new CompositionViewController(host);
        composition.flutterJni = new io.flutter.embedding.engine.FlutterJNI();
        new CallChannel(this, "flutter/platform_views").setHandler(new PlatformViewsCallHandler(
                new PlatformChannelHandler(new LegacyViewController(host, composition.viewRegistry), composition, 10, false)));
    }
}
