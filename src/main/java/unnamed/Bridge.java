package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.format.DateFormat;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The engine object: its plugin registry, the messenger between this side and the Dart side, and
 * the engine's own channels. The Dart side is a host that is not rebuilt: whoever plays it calls
 * {@link #attachDart} and hands its messages to {@link #receive}.
 */
public final class Bridge implements BinaryMessenger {
    public final Activity activity;
    public final PluginRegistry registry = new PluginRegistry();
    public final HashMap<String, BinaryMessageReceiver> handlers = new HashMap<>();
    /** The Dart side's end: what this side sends goes there. */
    public BinaryMessenger dart;
    /** What was sent before the Dart side was attached: {channel, message, callback}, in order. */
    private final ArrayList<Object[]> pending = new ArrayList<>();
    public SettingsChannels settings;
    /** The keyboard manager: its payload is the responders array {embedder, flutter/keyevent responder}. */
    public MessageRoute keyboardManager;

    public Bridge(Activity activity) {
        this.activity = activity;
        startKeysAndSettings();
        startEngineHandlers();
    }

    /** flutter/settings (sent once), flutter/keyevent and flutter/keyboard. */
    @SuppressWarnings("unchecked")
    private void startKeysAndSettings() {
        settings = new SettingsChannels(this);
        ConfigGeneration generation = new ConfigGeneration();
        ((ConcurrentLinkedQueue<ConfigGeneration>) settings.queueChannel.payload).add(generation);
        Configuration config = activity.getResources().getConfiguration();
        boolean dark = (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        settings.settingsChannel.send(MapUtils.mapOf(
                new NamedValue("textScaleFactor", config.fontScale),
                new NamedValue("alwaysUse24HourFormat", DateFormat.is24HourFormat(activity)),
                new NamedValue("platformBrightness", dark ? "dark" : "light"),
                new NamedValue("configurationId", generation.generationNumber)),
                new PlatformChannelHandler(7, settings.queueChannel, generation));
        keyboardManager = new MessageRoute();
        keyboardManager.payload = new KeyResponder[]{
                new EmbedderKeyResponder(), new PlatformChannelHandler(new KeyEventRoute(this))};
        new CallChannel(this, "flutter/keyboard").setHandler(
                new PlatformChannelHandler(new ChannelCallback(9, keyboardManager)));
    }

    /** Attaches the Dart side and hands it, in order, what was sent before it came. */
    public synchronized void attachDart(BinaryMessenger dart) {
        this.dart = dart;
        for (Object[] message : pending) {
            dart.send((String) message[0], (ByteBuffer) message[1], (BinaryReplyCallback) message[2]);
        }
        pending.clear();
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    @Override
    public synchronized void send(String channel, ByteBuffer message, BinaryReplyCallback callback) {
        if (dart == null) {
            pending.add(new Object[]{channel, message, callback});
        } else {
            dart.send(channel, message, callback);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageReceiver handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * A message from the Dart side; one with no handler gets no reply. As in Flutter's messenger, a
     * handler that throws is answered with an empty reply.
     */
    public void receive(String channel, ByteBuffer message, BinaryReplyCallback reply) {
        BinaryMessageReceiver handler = handlers.get(channel);
        if (handler == null) {
            Log.w("Bridge", "No handler for channel " + channel);
            return;
        }
        try {
            handler.onMessage(message, reply);
        } catch (RuntimeException e) {
            Log.e("Bridge", "Uncaught exception in the handler of " + channel, e);
            reply.reply(null);
        }
    }

    /** flutter/platform, flutter/textinput, flutter/localization, flutter/processtext, flutter/platform_views. */
    private void startEngineHandlers() {
    }
}
