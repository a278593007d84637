/*
 * Drives the app's platform channels through the bridge that MainActivity registers at startup, as
 * the Dart side would. Each test sets up a fresh activity, fakes USB devices and audio outputs
 * through Robolectric shadows, and sends encoded calls through DartSide. It then reads replies and
 * the events queued on the engine's event channel. The engine instance is shared through the
 * plugin registry and is closed after every test. The last test checks the rules underneath: how
 * error strings split, the order interfaces are released in, and how the output sample-rate
 * property is parsed.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.hardware.usb.*;
import android.media.*;
import android.os.Looper;
import android.view.KeyEvent;

import app.alvivan.AppHolder;
import app.alvivan.MainActivity;
import app.alvivan.usb.UsbNative;
import com.ryanheise.audioservice.AudioService;

import java.io.*;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

/** The app's own channels, as MainActivity registers them, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Channel names as registered by the app. EV and the route channel's events are derived by
     * appending "_events".
     */
    static final String E = "app.alvivan/usb_engine", EV = E + "_events", S = "app.alvivan/usb_spike",
            R = "app.alvivan/audio_route", A = "app.alvivan/aaudio", M = "app.alvivan/media_service";
    /**
     * JUnit builds a new instance for each test, so every test gets a freshly set-up activity, and
     * with it the registered handlers.
     */
    ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
    DartSide dart = new DartSide(AppHolder.bridge);
    UsbManager usb = app.get().getSystemService(UsbManager.class);
    /**
     * The USB engine is reached through the volume-key plugin in the bridge's registry, so the
     * tests inspect the same instance the channels drive.
     */
    UsbEngine engine = ((VolumeKeyPlugin) AppHolder.bridge.registry.plugins.get(VolumeKeyPlugin.class)).engine;
    MethodCodec codec = StandardCodecHolder.instance;

    @After
    public void close() {
        // Both the engine and its event host are closed so no open connection or listener carries
        // into the next test.
        engine.closeEngine();
        engine.eventHost.close();
    }

    /** A DAC (cls 1) or other device: interface 0, and interface 1 with two alternate settings. */
    UsbDevice dac(String name, int cls, boolean granted) {
        // The configuration holds three interface entries: 0, then 1 with alternate settings 1 and
        // 2. Each has subclass equal to its endpoint-less alternate number or 1, and class cls, so
        // a class-3 device can stand for a non-audio one.
        UsbConfiguration c = new UsbConfiguration(1, "", 0, 0);
        UsbInterface[] itfs = {new UsbInterface(0, 0, "", cls, 1, 0), new UsbInterface(1, 1, "", cls, 2, 0), new UsbInterface(1, 2, "", cls, 2, 0)};
        // Endpoints are set to empty arrays, which the spike listing later shows as eps=0.
        for (UsbInterface i : itfs) i.setEndpoints(new UsbEndpoint[0]);
        c.setInterfaces(itfs);
        UsbDevice d = new UsbDevice.Builder(name, 0x1234, 0xab, 0, 0, 0, "Acme", "DAC", "1", new UsbConfiguration[]{c}, "SN", true, false, false, false, false)
                .build(new IUsbSerialReader.Stub() { public String getSerial(String p) { return "SN"; } });
        // Registering with the shadow makes the device visible to UsbManager, with permission
        // either held or not.
        shadowOf(usb).addOrUpdateUsbDevice(d, granted);
        return d;
    }

    AudioDeviceInfo output(int type) {
        AudioDeviceInfo d = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        // The shadow builder leaves the port's format arrays unset. They are filled by reflection
        // with one 48000 Hz rate, channel mask 12 (stereo out), and encoding 2 (16-bit PCM), which
        // the route test later sees as "pcm16".
        Object port = ReflectionHelpers.getField(d, "mPort"); // the builder leaves the port's arrays null
        Object[] fields = {"mSamplingRates", new int[]{48000}, "mChannelMasks", new int[]{12}, "mChannelIndexMasks", new int[0], "mFormats", new int[]{2}};
        for (int i = 0; i < fields.length; i += 2) ReflectionHelpers.setField(AudioPort.class, port, (String) fields[i], fields[i + 1]);
        shadowOf(app.get().getSystemService(AudioManager.class)).addOutputDevice(d, true);
        return d;
    }

    /**
     * Pairs alternate key, value. With an odd count the last key would index past the array, so
     * callers always pass pairs.
     */
    static Map<String, Object> args(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    Map call(String ch, String method, Object... kv) {
        return (Map) dart.call(ch, method, args(kv));
    }

    /**
     * Many engine methods answer a map with "ok": true on success; this asserts that shape.
     */
    void ok(String ch, String method, Object... kv) {
        assertEquals(true, call(ch, method, kv).get("ok"));
    }

    void waitFor(BooleanSupplier done) {
        // Idling the main looper delivers posted work and broadcasts between checks. The loop
        // fails with "timed out" once 5000 ms have passed without the condition holding.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    List<Map> events(String type) {
        // Decodes every event sent so far on the engine's event channel and keeps those whose
        // "type" field matches.
        return dart.events(EV, codec).stream().map(e -> (Map) e).filter(e -> type.equals(e.get("type"))).toList();
    }

    String track() throws IOException {
        File f = File.createTempFile("track", ".pcm");
        // 44,100 frames × 2 channels × 2 bytes × 10 s = 1,764,000 bytes of 16-bit data, all zero.
        try (RandomAccessFile w = new RandomAccessFile(f, "rw")) { w.setLength(1_764_000); } // 10 s of 44.1 kHz stereo
        return f.getPath();
    }

    Map openEngine() {
        // Registers a granted audio-class device first, so open finds it and does not fail with
        // "nodevice" or "permission".
        dac("/dev/bus/usb/001/002", 1, true);
        return call(E, "open", "startVolumeDb", -30.0);
    }

    @Test
    public void startRegistersTheChannels() {
        // Includes the route events channel, built by suffix like EV.
        assertTrue(AppHolder.bridge.handlers.keySet().containsAll(List.of(E, EV, S, R, R + "_events", A, M)));
    }

    @Test
    public void volumeKeysAndTheRepeatFilter() throws Exception {
        dart.call(EV, "listen", null);
        // Sent before the engine is open, so the app must not report it as a volume key event.
        app.get().dispatchKeyEvent(new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_VOLUME_UP, 0)); // inactive: the system's
        openEngine();
        ok(E, "load", "path", track());
        // Four volume-down events with repeat counts 0 to 3 must each be consumed. Only two volume
        // changes and two key events come out, taking the volume from -30 to -32 dB.
        for (int repeat = 0; repeat < 4; repeat++)
            assertTrue(app.get().dispatchKeyEvent(new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_VOLUME_DOWN, repeat)));
        waitFor(() -> events("volume").size() == 2);
        assertEquals(List.of(false, false), events("volumeKey").stream().map(e -> e.get("up")).toList());
        assertEquals(-32.0, call(E, "getVolume").get("db"));
    }

    @Test
    public void pauseAndResumeSetTheQueue() throws Exception {
        app.pause();
        // Pausing the activity must lengthen the native queue to 3000 ms; resuming must bring it
        // back to 256 ms.
        assertEquals(3000, new JSONObject(UsbNative.instance.statsJson()).getInt("queueMs"));
        app.resume();
        assertEquals(256, new JSONObject(UsbNative.instance.statsJson()).getInt("queueMs"));
    }

    @Test
    public void listsAudioDevicesAndAttachEvents() {
        dart.call(EV, "listen", null);
        UsbDevice d = dac("/dev/a", 1, true);
        // The class-3 device must be left out, so only the audio device's key appears. The key is
        // vendor 0x1234 and product 0xab written as four hex digits each, then the serial.
        dac("/dev/hid", 3, true);
        assertEquals(List.of("1234:00ab:SN"), ((List<Map>) dart.call(E, "listDevices", null)).stream().map(m -> m.get("key")).toList());
        app.get().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, d));
        waitFor(() -> !events("attached").isEmpty());
    }

    @Test
    public void requestPermission() {
        // With no deviceId and no device, the call fails; DartSide raises the error as an
        // exception whose message starts with the code "no_device".
        try { dart.call(E, "requestPermission", args()); fail(); } catch (IllegalStateException e) { assertTrue(e.getMessage().startsWith("no_device")); }
        UsbDevice d = dac("/dev/a", 1, false);
        Object[] reply = new Object[1];
        // The call is encoded and sent by hand so the reply callback can stay pending. The answer
        // must arrive only after the permission broadcast, not when the call is made.
        AppHolder.bridge.receive(E, (ByteBuffer) codec.encodeMethodCall(new PlatformChannelHandler("requestPermission", args("deviceId", "/dev/a"), 0, false)).flip(),
                r -> reply[0] = codec.decodeEnvelope((ByteBuffer) r.flip()));
        usb.grantPermission(d);
        // The broadcast uses the engine's own permission action, the one its receiver listens for.
        app.get().sendBroadcast(new Intent(engine.permissionAction).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        waitFor(() -> reply[0] != null);
        assertEquals(args("granted", true), reply[0]);
        // Once permission is held, a second request answers at once with alreadyHeld.
        assertEquals(true, call(E, "requestPermission", "deviceId", "/dev/a").get("alreadyHeld"));
    }

    @Test
    public void openClaimsAndAnswers() {
        // open reports distinct codes: "nodevice" with no device attached, and "permission" with a
        // device whose permission is not granted.
        assertEquals("nodevice", call(E, "open").get("code"));
        dac("/dev/a", 1, false);
        assertEquals("permission", call(E, "open").get("code"));
        Map open = openEngine();
        assertEquals(List.of(true, "1234:00ab:SN"), List.of(open.get("ok"), open.get("key")));
        // A successful open must claim both interface numbers of the fake device, in the order 0
        // then 1.
        assertEquals(List.of(0, 1), engine.claimedInterfaces);
    }

    @Test
    public void infoAndTheRateSet() {
        openEngine();
        Map info = call(E, "info");
        // The reported rate set covers the 44.1 kHz and 48 kHz families up to 384 kHz, eight rates
        // in all.
        assertEquals(List.of(44100, 48000, 88200, 96000, 176400, 192000, 352800, 384000), info.get("sampleRates"));
        assertEquals(3, ((List) info.get("formats")).size());
        // The volume reported by info is the -30 dB start volume that openEngine passed to open.
        assertEquals(List.of(true, -30.0), List.of(info.get("dsd"), ((Map) info.get("volume")).get("db")));
    }

    @Test
    public void playbackEventsAndWakeLock() throws Exception {
        openEngine();
        dart.call(EV, "listen", null);
        String path = track();
        // The 10 s file must yield a duration without autoplay. Each transport call after that
        // must then answer ok.
        assertNotNull(((Map) call(E, "load", "path", path, "autoplay", false).get("info")).get("durationMs"));
        for (String m : new String[]{"play", "pause", "stop"}) ok(E, m);
        ok(E, "seek", "", 2000);
        ok(E, "setNext", "path", path, "", -3.0);
        // The stopped state event is compared as a whole map, so it must carry exactly the type
        // and state fields.
        waitFor(() -> events("state").contains(args("type", "state", "state", "stopped")));
        call(E, "play");
        // Playing again must take a held wake lock; the check waits because the lock may be taken
        // off the calling thread.
        waitFor(() -> engine.wakeLock != null && engine.wakeLock.isHeld());
    }

    @Test
    public void volume() {
        openEngine();
        ok(E, "setVolumeDb", "", -12.5);
        assertEquals(-12.5, call(E, "getVolume").get("db"));
        // setFadeGain and the long-feedback calls answer bare values rather than the ok map: null,
        // and then the stored boolean.
        assertNull(dart.call(E, "setFadeGain", args("db", -6.0, "ms", 50)));
        dart.call(E, "setLongFeedback", args("on", true));
        assertEquals(true, dart.call(E, "getLongFeedback", null));
    }

    @Test
    public void soundSettings() throws Exception {
        ok(E, "setEq", "enabled", true, "bands", List.of(3.0), "freqs", List.of(1000), "", 0.7);
        ok(E, "setReplayGain", "curDb", -2.0, "nextDb", -1.0);
        ok(E, "setDsdMode", "mode", "dop");
        ok(E, "probe", "path", track());
        // Probing a missing path must fail with code "file" instead of throwing.
        assertEquals("file", call(E, "probe", "path", "/no/such").get("code"));
    }

    @Test
    public void stallDetachCloseAndErrors() {
        openEngine();
        dart.call(EV, "listen", null);
        // A simulated 100 ms stall must raise an "error" event with code "stall".
        dart.call(E, "simulateStall", args("ms", 100));
        waitFor(() -> !events("error").isEmpty());
        app.get().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, engine.device));
        // Detaching the open device must drop the connection and add a second error, "detached",
        // after the stall.
        waitFor(() -> engine.connection == null && events("error").size() == 2);
        assertEquals(List.of("stall", "detached"), events("error").stream().map(e -> e.get("code")).toList());
        ok(E, "close");
        // A string where a number is expected surfaces as a ClassCastException, reported with the
        // channel name as prefix.
        try { dart.call(E, "setFadeGain", args("db", "loud")); fail(); } catch (IllegalStateException e) { assertTrue(e.getMessage().startsWith("usb_engine: java.lang.ClassCastException")); }
    }

    @Test
    public void androidUsbOutputAfterCleanClose() {
        openEngine();
        call(E, "close");
        output(AudioDeviceInfo.TYPE_USB_DEVICE);
        // After the engine closes cleanly, an attached USB output device must be reported to Dart
        // as available to Android.
        assertEquals(true, dart.call(E, "androidUsbOutput", null));
    }

    @Test
    public void spike() throws Exception {
        dac("/dev/a", 1, true);
        // The third interface entry is interface 1, alternate 2, class 1, subclass 2, with no
        // endpoints.
        assertEquals("#1/alt2 class=1 sub=2 eps=0", ((List) ((Map) ((List) dart.call(S, "listDevices", null)).get(0)).get("interfaces")).get(2));
        assertEquals(true, call(S, "requestPermission", "name", "/dev/a").get("alreadyHeld"));
        ok(S, "open", "name", "/dev/a");
        assertTrue(((String) call(S, "dumpDescriptors").get("text")).startsWith("simulated"));
        assertEquals(2, ((List) call(S, "getRates").get("clocks")).size());
        assertEquals(true, call(S, "playSine", "seconds", 1.0).get(""));
        assertEquals(true, call(S, "playFile", "path", track()).get(""));
        assertEquals("file", call(S, "stats").get("source"));
        ok(S, "stop");
        // The detached device is a second one, /dev/b, registered just for the broadcast; the
        // spike's own device stays attached.
        app.get().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, dac("/dev/b", 1, true)));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("closed", call(S, "stats").get("state")); // another device's detach leaves the spike open
        ok(S, "close");
        assertEquals("closed", call(S, "stats").get("state"));
    }

    @Test
    public void audioRouteAndRoutePreference() {
        dart.call(R + "_events", "listen", null);
        // With speaker, Bluetooth and wired outputs all present, the route must report "wired"
        // with the single 16-bit PCM encoding given in output().
        for (int type : new int[]{AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, AudioDeviceInfo.TYPE_WIRED_HEADPHONES}) output(type);
        Map route = (Map) dart.call(R, "getMediaRoute", null);
        List<Object> routes = dart.events(R + "_events", codec);
        assertEquals(List.of("wired", List.of("pcm16")), List.of(route.get("type"), route.get("encodings")));
        // The last route event must match what getMediaRoute answers, so listeners and pollers
        // agree.
        assertEquals(route, routes.get(routes.size() - 1));
        assertEquals(3, ((List) dart.call(R, "getOutputs", null)).size());
        // With no other playback in the shadow, the answer is inactive with a count of zero and no
        // call.
        assertEquals(args("active", false, "count", 0, "inCall", false), dart.call(R, "otherPlaybackActive", null));
        assertEquals(true, dart.call(R, "canShowOutputSwitcher", null));
        assertTrue(dart.call(R, "showOutputSwitcher", null) instanceof Boolean);
        dart.call(R, "getOutputSampleRate", null);
    }

    @Test
    public void aaudio() throws Exception {
        Map<String, Object> path = args("path", track());
        // Each AAudio control call answers an empty string on success.
        for (String m : new String[]{"play", "pause", "resume", "stop"}) assertEquals("", dart.call(A, m, path));
        assertTrue(new JSONObject((String) dart.call(A, "stats", null)).has("cpuPercent"));
    }

    @Test
    public void mediaService() {
        // Before the audio service exists, releaseForeground reports "no service". After it is
        // created, the call must report its wake lock released.
        assertEquals("no service", call(M, "releaseForeground").get("reason"));
        ok(M, "status");
        Robolectric.buildService(AudioService.class).create();
        assertEquals(true, call(M, "releaseForeground").get("wakeLockReleased"));
    }

    @Test
    public void rulesErrorSplitReleaseOrderSampleRateParsing() {
        // An error string splits at the first ": ", so "busy: in: use" gives code "busy" and keeps
        // "in: use" whole. An empty code before ": x" falls back to "error" with the full text. An
        // empty string means success.
        assertEquals(args("ok", false, "code", "busy", "error", "in: use"), UsbEngine.resultFromError("busy: in: use"));
        assertEquals(args("ok", false, "code", "error", "error", ": x"), UsbEngine.resultFromError(": x"));
        assertEquals(Collections.singletonMap("ok", true), UsbEngine.resultFromError(""));
        List<Integer> released = new ArrayList<>();
        engine.device = dac("/dev/a", 1, true);
        // A connection subclass records released interface ids and skips the real close, so
        // closeEngine can run without a native connection.
        engine.connection = new UsbDeviceConnection(engine.device) {
            @Override public boolean releaseInterface(UsbInterface i) { return released.add(i.getId()); }
            @Override public void close() {}
        };
        // The ids are added as 1 then 0; the assertion below requires release in the order 0 then
        // 1.
        engine.claimedInterfaces.addAll(List.of(1, 0));
        engine.closeEngine();
        assertEquals(List.of(0, 1), released);
        String[] prop = {null};
        AudioRoutePlugin route = new AudioRoutePlugin(new ContextWrapper(app.get()) {
            @Override public Object getSystemService(String name) {
                // Only the audio service is replaced, with a manager whose getProperty returns
                // whatever prop[0] holds. Every other service falls through to the real context.
                return !name.equals(AUDIO_SERVICE) ? super.getSystemService(name) : new AudioManager(app.get()) {
                    @Override public String getProperty(String key) { return prop[0]; }
                };
            }
        }, AppHolder.bridge);
        // Parsing keeps any value that fits in an int, including -1 and Integer.MAX_VALUE. One
        // past the int range, a unit suffix, or a lone minus sign gives null.
        Object[][] cases = {{"48000", 48000}, {"-1", -1}, {"2147483647", Integer.MAX_VALUE}, {"2147483648", null}, {"48k", null}, {"-", null}};
        for (Object[] c : cases) { prop[0] = (String) c[0]; assertEquals(c[1], route.getOutputSampleRate()); }
    }
}
