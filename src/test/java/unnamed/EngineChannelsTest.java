/*
 * Drives a started BridgeActivity with key events and reads what the bridge sent towards Dart,
 * checking the settings message from start-up, the key events and the keyboard state. Each test
 * gets a fresh activity and a DartSide attached to the shared AppHolder.bridge, and the settings
 * sent during start-up are still expected in dart.sent.
 */
package unnamed;

import static org.junit.Assert.*;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import app.alvivan.AppHolder;

import java.nio.ByteBuffer;
import java.util.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Keys and settings, from the started BridgeActivity. */
@RunWith(RobolectricTestRunner.class)
public class EngineChannelsTest {
    final BridgeActivity activity = Robolectric.buildActivity(BridgeActivity.class).setup().get();
    final DartSide dart = new DartSide(AppHolder.bridge);

    /**
     * Decodes every message sent on channel with ChannelCodec, reading a flipped duplicate so the
     * stored buffer keeps its position; each message's reply callback, possibly null, goes to
     * replies at the same index.
     */
    List<JSONObject> sent(String channel, List<BinaryReplyCallback> replies) {
        List<JSONObject> sent = new ArrayList<>();
        for (Object[] message : dart.sent) {
            if (!message[0].equals(channel)) continue;
            sent.add((JSONObject) ChannelCodec.instance.decode(((ByteBuffer) message[1]).duplicate().flip()));
            replies.add((BinaryReplyCallback) message[2]);
        }
        return sent;
    }

    @Test
    public void settingsSentOnceAtStartAndTheReplyRemovesItsGeneration() throws Exception {
        Queue<?> queue = (Queue<?>) AppHolder.bridge.settings.queueChannel.payload;
        List<BinaryReplyCallback> replies = new ArrayList<>();
        List<JSONObject> settings = sent("flutter/settings", replies);
        assertEquals(1, settings.size());
        // The head of the settings queue is the generation just sent, and its number travels as
        // configurationId.
        assertEquals(((ConfigGeneration) queue.peek()).generationNumber, settings.get(0).getInt("configurationId"));
        assertEquals("light", settings.get(0).getString("platformBrightness"));
        assertEquals(1.0, settings.get(0).getDouble("textScaleFactor"), 0);
        assertTrue(settings.get(0).has("alwaysUse24HourFormat"));
        // Answering the settings message drops that generation, which leaves the queue empty.
        replies.get(0).reply(null);
        assertTrue(queue.isEmpty());
    }

    static KeyEvent typed(int keyCode, int unicodeChar) {
        // getUnicodeChar is overridden so a test can feed any character, including one flagged
        // COMBINING_ACCENT as a dead key.
        return new KeyEvent(KeyEvent.ACTION_DOWN, keyCode) {
            @Override
            public int getUnicodeChar() {
                return unicodeChar;
            }
        };
    }

    @Test
    public void keysReachKeyeventAndKeyboardStateListsHeldKeys() throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // While A is held the state maps 29 to 29, after key-up it is empty, and an unknown method
        // gets no reply, seen as NOT_IMPLEMENTED.
        assertEquals(Collections.singletonMap(29L, 29L), dart.call("flutter/keyboard", "getKeyboardState", null));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertEquals(Collections.emptyMap(), dart.call("flutter/keyboard", "getKeyboardState", null));
        assertEquals(DartSide.NOT_IMPLEMENTED, dart.call("flutter/keyboard", "other", null));
        // A dead acute accent, then e.
        activity.dispatchKeyEvent(typed(KeyEvent.KEYCODE_APOSTROPHE, KeyCharacterMap.COMBINING_ACCENT | 0xb4));
        activity.dispatchKeyEvent(typed(KeyEvent.KEYCODE_E, 'e'));
        List<JSONObject> events = sent("flutter/keyevent", new ArrayList<>());
        // Four keyevent messages: A down, A up, the dead key, then e, which arrives combined with
        // the pending accent as é.
        assertEquals(4, events.size());
        assertEquals("keydown a 29", events.get(0).getString("type") + " " + events.get(0).getString("character")
                + " " + events.get(0).getInt("keyCode"));
        assertEquals("keyup", events.get(1).getString("type"));
        assertEquals("é", events.get(3).getString("character"));
    }
}
