/*
 * Tests the message channel layer from both ends: the standard binary codec and the JSON codec,
 * method calls, basic messages, event streams, and the platform channel's static decoders. A
 * Bridge built on an unstarted activity carries every channel. DartSide plays the other end,
 * encoding calls, collecting replies and events, and recording outgoing messages in its sent list.
 * Handlers are installed on the bridge first, and then DartSide drives them.
 */
package unnamed;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Activity;

import java.nio.ByteBuffer;
import java.util.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The channel machinery and both codecs; the platform channel's decoders. */
@RunWith(RobolectricTestRunner.class)
public class ChannelMachineryTest {
    final Bridge bridge = new Bridge(Robolectric.buildActivity(Activity.class).get());
    final DartSide dart = new DartSide(bridge);
    final StandardCodecHolder standard = StandardCodecHolder.instance;

    /**
     * Flips the buffer from writing to reading and copies only the first count bytes, so a test
     * can pin the start of an encoding.
     */
    static byte[] bytes(ByteBuffer buffer, int count) {
        byte[] bytes = new byte[count];
        buffer.flip().get(bytes);
        return bytes;
    }

    @Test
    public void standardCodecWireFormatAndRoundTrip() throws Exception {
        // 300 copies of a two-byte UTF-8 character make a 600-byte string, long enough that its
        // length cannot fit in a single byte.
        char[] chars = new char[300];
        Arrays.fill(chars, 'é');
        assertArrayEquals(new byte[]{3, 7, 0, 0, 0}, bytes(standard.encode(7), 5));
        assertArrayEquals(new byte[]{12, 1, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xe0, 0x3f}, bytes(standard.encode(asList(0.5)), 16));
        assertArrayEquals(new byte[]{7, (byte) 254, 88, 2}, bytes(standard.encode(new String(chars)), 4));
        assertArrayEquals(new byte[]{8, (byte) 255, 112, 17, 1, 0}, bytes(standard.encode(new byte[70000]), 6));
        Map<Object, Object> map = new HashMap<>();
        map.put("k", 1);
        // A long key with a null value checks that map keys keep their type and that null values
        // survive.
        map.put(7L, null);
        // Each value is wrapped in a list next to "x", so it is encoded as a nested element, not
        // only at top level. Objects.deepEquals also compares the arrays by content.
        for (Object value : new Object[]{null, true, false, -7, 1L << 40, 2.5, "", new String(chars), new byte[300],
                new int[]{1, -2, 3}, new long[]{3L}, new double[]{0.5, -1}, asList(1, "a", asList()), map}) {
            List<?> back = (List<?>) standard.decode(standard.encode(asList("x", value)).flip());
            assertTrue(String.valueOf(value), Objects.deepEquals(value, back.get(1)));
        }
        ChannelCodec json = ChannelCodec.instance;
        // A null in a list and an escaped quote must both come back through the JSON codec
        // unchanged.
        assertEquals("{\"k\":[1,null,\"a\\\"\"]}", json.decode(json.encode(Collections.singletonMap("k", asList(1, null, "a\""))).flip()).toString());
        // A JSON null under "args" must decode to a null argument.
        assertNull(json.decodeMethodCall(json.encode(new JSONObject().put("method", "m").put("args", null)).flip()).second);
    }

    @Test
    public void methodCallsAnswerSuccessErrorNotImplementedAndThrowing() {
        // One handler covers every outcome: echo succeeds, fail returns an error, throw escapes
        // the handler, and anything else is not implemented.
        CallHandler handler = (call, result) -> {
            if (call.first.equals("echo")) result.success(call.second);
            else if (call.first.equals("fail")) result.error("E", "bad", null);
            else if (call.first.equals("throw")) throw new IllegalStateException("boom");
            else result.notImplemented();
        };
        new CallChannel(bridge, "t").setHandler(handler);
        // The same handler sits on a second channel that uses the JSON codec, so both codecs are
        // exercised.
        new CallChannel(bridge, "j", ChannelCodec.instance, null).setHandler(handler);
        assertEquals(asList(1, "é", 2.5), dart.call("t", "echo", asList(1, "é", 2.5)));
        // An int array sent through JSON comes back as a JSON array inside the object.
        assertEquals("{\"a\":[1]}", dart.call("j", ChannelCodec.instance, "echo", Collections.singletonMap("a", new int[]{1})).toString());
        assertEquals(DartSide.NOT_IMPLEMENTED, dart.call("j", ChannelCodec.instance, "other", null));
        // An error reply surfaces as "code: message". An exception thrown from a handler is caught
        // and reported with code "error" and its message.
        assertEquals("E: bad", assertThrows(IllegalStateException.class, () -> dart.call("t", "fail", null)).getMessage());
        assertEquals("error: boom", assertThrows(IllegalStateException.class, () -> dart.call("t", "throw", null)).getMessage());
    }

    @Test
    public void basicMessagesAndEventsOnlyWhileListening() {
        MessageRoute route = new MessageRoute(bridge, "m", standard);
        route.setMessageHandler((message, reply) -> reply.reply(asList(message, message)));
        assertEquals(asList("hi", "hi"), dart.message("m", standard, "hi"));
        List<Object> seen = new ArrayList<>();
        // Sending from the platform side records the channel, the encoded message and the reply
        // callback in DartSide's sent list.
        route.send(5, seen::add);
        Object[] sent = dart.sent.get(dart.sent.size() - 1);
        assertEquals(5, standard.decode(((ByteBuffer) sent[1]).flip()));
        ((BinaryReplyCallback) sent[2]).reply(standard.encode("ok").flip());
        EventSink[] sink = new EventSink[1];
        new EventChannel(bridge, "e").setStreamHandler(new StreamHandler() {
            public void onListen(EventSink events) {
                seen.add("listen");
                (sink[0] = events).success("first");
            }

            public void onCancel() {
                seen.add("cancel");
            }
        });
        // Listening calls onListen, which sends "first" at once. Events are delivered only between
        // listen and cancel, so "late" is dropped.
        assertNull(dart.call("e", "listen", null));
        sink[0].success(2);
        assertNull(dart.call("e", "cancel", null));
        sink[0].success("late");
        assertEquals(asList("first", 2), dart.events("e", standard));
        assertEquals(asList("ok", "listen", "cancel"), seen);
        // A second cancel, with no stream active, fails with this error message.
        assertEquals("error: No active stream to cancel",
                assertThrows(IllegalStateException.class, () -> dart.call("e", "cancel", null)).getMessage());
    }

    static int orientations(String... names) throws Exception {
        JSONArray array = new JSONArray();
        for (String name : names) array.put("DeviceOrientation." + name);
        // Each name gets the "DeviceOrientation." prefix the decoder expects.
        return PlatformChannelHandler.decodeOrientations(new PlatformChannelHandler(0, false), array);
    }

    @Test
    public void platformDecoders() throws Exception {
        // These are ActivityInfo screen orientations. No entries gives unspecified (-1). Each
        // single direction maps to portrait, landscape, reverse portrait or reverse landscape.
        // Both portraits give user portrait, both landscapes give user landscape, three directions
        // give user, and all four give full user.
        assertEquals(asList(-1, 1, 0, 9, 8, 12, 11, 2, 13), asList(orientations(), orientations("portraitUp"),
                orientations("landscapeLeft"), orientations("portraitDown"), orientations("landscapeRight"),
                orientations("portraitUp", "portraitDown"), orientations("landscapeLeft", "landscapeRight"),
                orientations("portraitUp", "landscapeLeft", "landscapeRight"),
                orientations("portraitUp", "portraitDown", "landscapeLeft", "landscapeRight")));
        // A mixed set goes by the first listed orientation.
        assertEquals(asList(0, 1, 9, 8), asList(orientations("landscapeLeft", "portraitUp"), orientations("portraitUp", "landscapeLeft"),
                orientations("portraitDown", "landscapeRight"), orientations("landscapeRight", "portraitDown")));
        PlatformChannelHandler handler = new PlatformChannelHandler(0, false);
        // The overlays come back in the order they were listed.
        assertEquals(asList(SystemUiOverlay.BOTTOM_OVERLAYS, SystemUiOverlay.TOP_OVERLAYS), PlatformChannelHandler
                .decodeSystemUiOverlays(handler, new JSONArray("[\"SystemUiOverlay.bottom\",\"SystemUiOverlay.top\"]")));
        // One unknown entry fails the whole list, with an error naming that entry.
        assertEquals("No such SystemUiOverlay: x", assertThrows(Exception.class, () -> PlatformChannelHandler
                .decodeSystemUiOverlays(handler, new JSONArray("[\"SystemUiOverlay.top\",\"x\"]"))).getMessage());
        SystemChromeStyle style = PlatformChannelHandler.decodeSystemChromeStyle(handler, new JSONObject(
                "{\"statusBarColor\":255,\"systemNavigationBarIconBrightness\":\"Brightness.dark\",\"systemNavigationBarColor\":null}"));
        // Absent fields decode to null, except statusBarIconBrightness. An explicit JSON null for
        // the navigation bar color also gives null.
        assertEquals(asList(255, 0, null, null, 2, null, null), asList(style.statusBarColor, style.statusBarIconBrightness,
                style.statusBarContrastEnforced, style.navigationBarColor, style.navigationBarIconBrightness,
                style.navigationBarDividerColor, style.navigationBarContrastEnforced));
    }
}
