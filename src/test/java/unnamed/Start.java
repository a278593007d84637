/*
 * Drives the app's launcher activity under Robolectric from a script of one-line commands, acting
 * as the Dart end of the bridge, and writes one line to the start.out file for each reply, event
 * or message that crosses it. run() installs a USB system service that records permission
 * requests, starts the activity, attaches itself to the bridge and then replays the script file.
 * For each line, act() picks a case from the first word and the number of parts. Outgoing traffic
 * from the app arrives in send(). The main looper is drained after every command, so the replies
 * that send() posts print before the next command runs.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.hardware.usb.*;
import android.media.AudioManager;
import android.os.*;
import android.view.KeyEvent;

import app.alvivan.AppHolder;

import java.io.*;
import java.lang.reflect.*;
import java.nio.ByteBuffer;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/**
 * The start (./start FILE, outside the test suite): runs the app's launcher activity under
 * Robolectric, plays the Dart side and the devices from FILE's lines (the README's actions)
 * and writes a line to start.out for each thing that reaches the Dart side.
 */
@RunWith(RobolectricTestRunner.class)
public class Start implements BinaryMessenger {
    /**
     * Method calls on these channels go through ChannelCodec with the parsed JSON as is; every
     * other channel uses StandardCodecHolder after UsbEngine.fromJson.
     */
    static final List<String> JSON_CALLS = Arrays.asList("flutter/platform", "flutter/textinput", "flutter/localization");
    /**
     * Messages (not method calls) on these channels use ChannelCodec; the rest use
     * StandardCodecHolder.
     */
    static final List<String> JSON_MESSAGES = Arrays.asList("flutter/keyevent", "flutter/settings");
    /**
     * Channels named in a listen or cancel command; send() decodes their traffic as event
     * envelopes rather than messages.
     */
    final Set<String> listened = ConcurrentHashMap.newKeySet();
    /** The USB permission requests the app made, by device name. */
    final Map<String, PendingIntent> permissionRequests = new ConcurrentHashMap<>();
    final Context app = RuntimeEnvironment.getApplication();
    PrintStream out;
    ActivityController<? extends Activity> controller;
    Activity activity;
    Bridge bridge;

    @Test
    public void run() throws Exception {
        // Autoflush is on, so each printed line reaches the file at once, even if the run stops
        // partway.
        out = new PrintStream(new FileOutputStream(System.getProperty("start.out")), true, "UTF-8");
        // The proxy takes every three-argument USB manager call whose third argument is a
        // PendingIntent as a permission request and stores it under the device name; all other
        // calls get null or a primitive default from stub().
        ShadowServiceManager.addBinderService(Context.USB_SERVICE, IUsbManager.class, stub(IUsbManager.class, args ->
                args.length == 3 && args[2] instanceof PendingIntent
                        ? permissionRequests.put(((UsbDevice) args[0]).getDeviceName(), (PendingIntent) args[2]) : null));
        Class<? extends Activity> launcher = BridgeActivity.class;
        try {
            // The launcher is looked up reflectively so the runner still builds and runs without
            // this class.
            launcher = Class.forName("app.alvivan.MainActivity").asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.err.println("No app.alvivan.MainActivity in the build: starting BridgeActivity");
        }
        controller = Robolectric.buildActivity(launcher).setup();
        activity = controller.get();
        bridge = AppHolder.bridge;
        // From here on, the app's outgoing traffic arrives in send() on this object.
        bridge.attachDart(this);
        // Drains the startup work posted to the main looper, so its output comes before the first
        // command.
        shadowOf(Looper.getMainLooper()).idle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("start.file")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                // The split limit keeps trailing text whole: three parts for message, so its JSON
                // may hold spaces; five for pref, so a string value may too; four otherwise. For
                // example, "call flutter/platform SystemNavigator.pop" gives three parts and the
                // case "call/3", which sends the argument null.
                act(line, line.split("\\s+", line.startsWith("message ") ? 3 : line.startsWith("pref ") ? 5 : 4));
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Exception e) {
                // A failing line is reported as "bad LINE" and the script goes on with the next
                // line.
                e.printStackTrace();
                print("bad " + line);
            }
        }
    }

    void act(String line, String[] a) throws Exception {
        String name = a.length > 1 ? a[1] : null;
        UsbManager usb = app.getSystemService(UsbManager.class);
        // Null when no device of that name is attached; attach builds its own device, and detach
        // or grant on an unknown name fails and is reported as bad.
        UsbDevice device = name == null ? null : usb.getDeviceList().get(name);
        // The key is the command plus its part count, so "listen channel" becomes "listen/2". A
        // line with the wrong number of parts falls to the default case.
        switch (a[0] + "/" + a.length) {
            case "call/3":
            case "call/4":
                call(name, a[2], a.length > 3 ? a[3] : "null");
                break;
            case "listen/2":
            case "cancel/2":
                // The channel is marked before the call, so the events that the listen call
                // triggers are already decoded as events.
                listened.add(name);
                call(name, a[0], "null");
                break;
            case "message/3": {
                MessageCoder codec = JSON_MESSAGES.contains(name) ? ChannelCodec.instance : StandardCodecHolder.instance;
                Object message = new JSONTokener(a[2]).nextValue();
                ByteBuffer buffer = codec.encode(codec == ChannelCodec.instance ? message : UsbEngine.fromJson(message));
                // flip() readies the encoded bytes for reading; a null encoding is passed on as
                // null.
                bridge.receive(name, buffer == null ? null : (ByteBuffer) buffer.flip(), reply ->
                        print("reply " + name + " " + json(codec.decode(reply == null ? null : (ByteBuffer) reply.flip()))));
                break;
            }
            case "wait/2":
                // Advances the looper's clock in 10 ms steps while also sleeping in real time, so
                // that both scheduled main-thread work and background threads make progress until
                // the wall-clock deadline.
                for (long end = System.currentTimeMillis() + Long.parseLong(a[1]); System.currentTimeMillis() < end; ) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                    Thread.sleep(10);
                }
                break;
            case "attach/4": {
                // A single configuration with one audio interface and one isochronous endpoint;
                // the vendor and product ids come from a[2] and a[3] through Integer.decode, so
                // hex such as 0x1234 works.
                UsbInterface audio = new UsbInterface(0, 0, "audio", UsbConstants.USB_CLASS_AUDIO, 2, 0);
                audio.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_ISOC, 392, 1)});
                UsbConfiguration config = new UsbConfiguration(1, "config", 0x80, 50);
                config.setInterfaces(new Parcelable[]{audio});
                device = new UsbDevice.Builder(name, Integer.decode(a[2]), Integer.decode(a[3]), 0, 0, 0, "Stand-in", name,
                        "1.0", new UsbConfiguration[]{config}, name, true, false, false, false, false)
                        .build(stub(IUsbSerialReader.class, args -> name));
                // The device is added to the list before the broadcast, so a receiver that reads
                // the device list finds it.
                shadowOf(usb).addOrUpdateUsbDevice(device, false);
                app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
                break;
            }
            case "detach/2":
                shadowOf(usb).removeUsbDevice(device);
                app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
                break;
            case "grant/2": {
                usb.grantPermission(device);
                // Removed so that a second grant does not resend it. With no recorded request, the
                // device is only granted.
                PendingIntent request = permissionRequests.remove(name);
                if (request != null) {
                    request.send(app, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                            .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
                }
                break;
            }
            case "output/2": {
                android.media.AudioDeviceInfo output = AudioDeviceInfoBuilder.newBuilder().setType(Integer.parseInt(name)).build();
                // The builder leaves the port's arrays null; a device has 48 kHz, stereo, 16-bit PCM.
                Object port = org.robolectric.util.ReflectionHelpers.getField(output, "mPort");
                // A null entry becomes an empty array; the fields are declared on AudioPort, so
                // they are set through that class.
                for (Object[] f : new Object[][]{{"mSamplingRates", 48000}, {"mChannelMasks", 12}, {"mFormats", 2}, {"mChannelIndexMasks", null}})
                    org.robolectric.util.ReflectionHelpers.setField(android.media.AudioPort.class, port, (String) f[0], f[1] == null ? new int[0] : new int[]{(Integer) f[1]});
                shadowOf(app.getSystemService(AudioManager.class)).addOutputDevice(output, true);
                break;
            }
            case "service/2":
                // Only onCreate runs; for AudioService this sets the static instance and acquires
                // its wake lock.
                Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create();
                break;
            case "key/3":
            case "key/4": {
                int code = KeyEvent.keyCodeFromString(a[2]);
                // keyCodeFromString returns 0 for a name it does not know. The optional fourth
                // part is the repeat count.
                if (code == 0 || !name.matches("down|up")) throw new IllegalArgumentException(line);
                long now = SystemClock.uptimeMillis();
                activity.dispatchKeyEvent(new KeyEvent(now, now, name.equals("down") ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP,
                        code, a.length > 3 ? Integer.parseInt(a[3]) : 0));
                break;
            }
            case "pause/1":
                controller.pause();
                break;
            case "resume/1":
                controller.resume();
                break;
            case "answer-permissions/2": {
                // With no pending request this is null, the next access throws, and the line
                // prints as bad.
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                if (!name.matches("granted|denied")) throw new IllegalArgumentException(line);
                int[] results = new int[request.requestedPermissions.length];
                // 0 and -1 are PackageManager's granted and denied values, applied to every
                // requested permission.
                Arrays.fill(results, name.equals("granted") ? 0 : -1);
                // Granting in the application as well makes later permission checks agree with the
                // result.
                if (name.equals("granted")) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                activity.onRequestPermissionsResult(24, request.requestedPermissions, results);
                break;
            }
            case "activity-result/2":
                shadowOf(activity).callOnActivityResult(Integer.parseInt(name), Activity.RESULT_OK, null);
                break;
            case "pref/5": {
                // For example, "pref settings volume int 5" stores 5 under the key volume in the
                // preferences file settings.
                SharedPreferences.Editor editor = app.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
                if (a[3].equals("bool")) editor.putBoolean(a[2], Boolean.parseBoolean(a[4]));
                else if (a[3].equals("int")) editor.putInt(a[2], Integer.parseInt(a[4]));
                else if (a[3].equals("long")) editor.putLong(a[2], Long.parseLong(a[4]));
                else if (a[3].equals("string")) editor.putString(a[2], a[4]);
                else throw new IllegalArgumentException(line);
                // commit() writes synchronously, so the value is stored before the next command
                // reads it.
                editor.commit();
                break;
            }
            case "plugin/2":
                // The plugin class needs a public no-argument constructor.
                bridge.registry.add((Plugin) Class.forName(name).getDeclaredConstructor().newInstance(), activity, bridge);
                break;
            default:
                if (!a[0].equals("permit") || a.length < 2) throw new IllegalArgumentException(line);
                // substring(7) removes "permit " and leaves the permission names to grant.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(line.substring(7).trim().split("\\s+"));
        }
    }

    /** Sends a method call in the channel's codec; its reply is printed when it comes. */
    void call(String channel, String method, String arguments) throws Exception {
        MethodCodec codec = JSON_CALLS.contains(channel) ? ChannelCodec.instance : StandardCodecHolder.instance;
        Object args = new JSONTokener(arguments).nextValue();
        ByteBuffer buffer = codec.encodeMethodCall(new PlatformChannelHandler(method, codec == ChannelCodec.instance ? args : UsbEngine.fromJson(args), 0, false));
        bridge.receive(channel, (ByteBuffer) buffer.flip(), reply -> {
            String text;
            try {
                // A null reply prints as notImplemented; an error envelope is thrown as
                // IllegalStateException and printed after "error", with its first ": " turned into
                // a space.
                text = reply == null ? "notImplemented" : json(codec.decodeEnvelope((ByteBuffer) reply.flip()));
            } catch (IllegalStateException e) {
                text = "error " + e.getMessage().replaceFirst(": ", " ");
            }
            print("reply " + channel + " " + method + " " + text);
        });
    }

    /** What this side sends: events on listened channels, else a message that the Dart side answers. */
    @Override
    public void send(String channel, ByteBuffer message, BinaryReplyCallback callback) {
        // flip() makes the sender's written bytes readable.
        ByteBuffer in = message == null ? null : (ByteBuffer) message.flip();
        if (listened.contains(channel)) {
            try {
                print("event " + channel + " " + json(StandardCodecHolder.instance.decodeEnvelope(in)));
            } catch (IllegalStateException e) {
                print("event-error " + channel + " " + e.getMessage().replaceFirst(": ", " "));
            }
            return;
        }
        MessageCoder codec = JSON_MESSAGES.contains(channel) ? ChannelCodec.instance : StandardCodecHolder.instance;
        print("sent " + channel + " " + json(codec.decode(in)));
        if (callback != null) {
            // flutter/settings is answered with null; a key event is reported not handled.
            ByteBuffer answer = channel.equals("flutter/keyevent") ? codec.encode(Collections.singletonMap("handled", false)) : null;
            // The reply is posted rather than given inline, so it arrives on the next looper
            // drain, after send() has returned.
            new Handler(Looper.getMainLooper()).post(() -> callback.reply(answer == null ? null : (ByteBuffer) answer.flip()));
        }
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageReceiver handler) {
        // Nothing may register a handler on this messenger; any attempt throws.
        throw new UnsupportedOperationException();
    }

    /**
     * Synchronized so that lines printed from different threads do not interleave.
     */
    synchronized void print(String line) {
        out.println(line);
    }

    /** A stand-in for a system interface: answer's value, or the return type's default. */
    static <T> T stub(Class<T> type, Function<Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Object value = answer.apply(args == null ? new Object[0] : args);
            Class<?> returns = method.getReturnType();
            // A null answer for a primitive return type becomes that type's default, read from a
            // new one-element array: 0 for int and false for boolean. Void methods return null.
            return value != null || !returns.isPrimitive() || returns == void.class ? value : Array.get(Array.newInstance(returns, 1), 0);
        }));
    }

    /** Compact JSON: maps as objects, lists and arrays as arrays. */
    static String json(Object value) {
        if (value == null) return "null";
        if (value instanceof String) return JSONObject.quote((String) value);
        // The joiner's brackets fit a map or an array; for any other value it goes unused.
        StringJoiner joiner = new StringJoiner(",", value instanceof Map ? "{" : "[", value instanceof Map ? "}" : "]");
        if (value instanceof Map) {
            ((Map<?, ?>) value).forEach((k, v) -> joiner.add(JSONObject.quote(String.valueOf(k)) + ":" + json(v)));
            return joiner.toString();
        }
        if (value instanceof List) value = ((List<?>) value).toArray();
        // Numbers, booleans and other scalars print through toString, so {a=[1, "x"]} prints as
        // {"a":[1,"x"]}.
        if (!value.getClass().isArray()) return value.toString();
        for (int i = 0; i < Array.getLength(value); i++) joiner.add(json(Array.get(value, i)));
        return joiner.toString();
    }
}
