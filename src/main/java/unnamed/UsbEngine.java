/*
 * Connects a method channel and an event channel to a USB audio device that is driven through a
 * native layer. Method calls are dispatched by name: most run one at a time on a single-thread
 * executor, while a few quick native setters answer at once on the calling thread. Native events
 * arrive as JSON arrays; each is converted to a map, used to hold or drop a partial wake lock, and
 * posted to the main looper for delivery. Connection state (device, connection, claimed
 * interfaces, playback thread) is shared across threads through volatile fields and torn down in
 * closeEngine, which also records the close time that waitForAudioDevice measures from. Permission
 * requests, device attachment and the session are tracked by broadcast receivers registered and
 * unregistered on the context.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.alvivan.usb.UsbNative;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UsbEngine implements CallHandler, StreamHandler {
    public final Context context;
    public final UsbSpikePlugin eventHost;
    public final UsbManager usbManager;
    /**
     * Work posted here, such as event delivery from sendEvent and the task queued by the
     * constructor, runs on the main looper rather than on the executor or the playback thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Tasks queued through runAsync run strictly one after another in submission order, so an
     * "open" followed by "play" can never run out of order or at the same time.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set by onListen and cleared by onCancel, so it is null whenever nobody is listening for
     * events.
     */
    public EventSink sink;
    /**
     * Action string for the permission PendingIntent; the broadcast intent is limited to this
     * package through setPackage.
     */
    public final String permissionAction = "app.alvivan.USB_ENGINE_PERMISSION";
    public UsbAttachReceiver attachReceiver;
    /**
     * Unregistered and cleared by closeEngine; attachReceiver, in contrast, follows onListen and
     * onCancel.
     */
    public UsbAttachReceiver sessionReceiver;
    public UsbDevice device;
    public PermissionReceiver permissionReceiver;
    /**
     * Ids of claimed interfaces in claim order; closeEngine releases them last to first and then
     * empties the list.
     */
    public final ArrayList<Integer> claimedInterfaces = new ArrayList<>();
    /**
     * Volatile because it is read from the executor, the main thread and the playback thread
     * without locking.
     */
    public volatile UsbDeviceConnection connection;
    /**
     * Time in elapsedRealtime milliseconds, updated only after a close that released every claimed
     * interface.
     */
    public volatile long lastCloseTime;
    public volatile boolean playing;
    public Thread playbackThread;
    public volatile boolean active;
    public final AudioManager audioManager;

    /**
     * Creates a single partial wake lock on first use. Because it is not reference counted, one
     * release undoes any number of acquires. Synchronized so that concurrent calls from event
     * handling and closeEngine cannot create two locks.
     */
    public final void setWakeLock(boolean on) {
        synchronized (this) {
            android.os.PowerManager.WakeLock wl = wakeLock;
            if (on) {
                if (wl == null) {
                    android.os.PowerManager pm = (android.os.PowerManager)
                            context.getSystemService(Context.POWER_SERVICE);
                    wl = pm.newWakeLock(android.os.PowerManager.PARTIAL_WAKE_LOCK,
                            "Alvivan:usb");
                    wl.setReferenceCounted(false);
                    wakeLock = wl;
                }
                // The isHeld check makes repeated "playing" states harmless instead of stacking
                // acquires.
                if (wl != null && !wl.isHeld()) {
                    wl.acquire();
                    android.util.Log.i("AlvivanUsb", "wake lock acquired (Alvivan:usb)");
                }
            } else if (wl != null && wl.isHeld()) {
                wl.release();
                android.util.Log.i("AlvivanUsb", "wake lock released");
            }
        }
    }
    /**
     * Stays null until the first setWakeLock(true) call.
     */
    public android.os.PowerManager.WakeLock wakeLock;

    /**
     * Returns true when the system lists a USB headset or USB device among its audio outputs,
     * meaning Android's own USB audio path is present.
     */
    public static final boolean hasUsbAudioOutput(UsbEngine eng) {
        AudioDeviceInfo[] outs =
                eng.audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo d : outs) {
            if (d.getType() == AudioDeviceInfo.TYPE_USB_HEADSET
                    || d.getType() == AudioDeviceInfo.TYPE_USB_DEVICE) return true;
        }
        return false;
    }

    // An empty native error string means success; otherwise "code: message" is split up.
    public static Map resultFromError(String error) {
        if (error.length() == 0) {
            return Collections.singletonMap("ok", Boolean.TRUE);
        }
        // Example: "busy: in use" gives code "busy" and error "in use". Requiring sep > 0 means a
        // string that starts with ": " falls through to code "error" with the whole text.
        int sep = error.indexOf(": ");
        if (sep > 0) {
            return MapUtils.mapOf(new NamedValue[]{
                    new NamedValue("ok", Boolean.FALSE),
                    new NamedValue("code", error.substring(0, sep)),
                    new NamedValue("error", error.substring(sep + 2))});
        }
        return MapUtils.mapOf(new NamedValue[]{
                new NamedValue("ok", Boolean.FALSE),
                new NamedValue("code", "error"),
                new NamedValue("error", error)});
    }

    // Waits up to 3 s after the last close for the system USB audio output to come back.
    public final boolean waitForAudioDevice() throws InterruptedException {
        // Returns false without waiting while a connection is open, or when any attached audio
        // device's name is still in grantedDevices.
        if (connection != null) return false;
        Iterator<UsbDevice> it = usbManager.getDeviceList().values().iterator();
        List<String> audioNames = new ArrayList<>();
        while (it.hasNext()) {
            UsbDevice d = it.next();
            if (isAudioDevice(d)) audioNames.add(d.getDeviceName());
        }
        for (String n : audioNames) {
            if (grantedDevices.contains(n)) return false;
        }
        // Example: a close 400 ms ago sleeps 600 ms first, then polls every 250 ms until a USB
        // output appears or 3000 ms have passed since the close. A close 5 s ago skips waiting and
        // checks only once.
        long since = android.os.SystemClock.elapsedRealtime() - lastCloseTime;
        if (since < 3000L) {
            if (since < 1000L) Thread.sleep(1000L - since);
            while (!hasUsbAudioOutput(this)
                    && android.os.SystemClock.elapsedRealtime() - lastCloseTime < 3000L) {
                Thread.sleep(250L);
            }
        }
        return hasUsbAudioOutput(this);
    }

    public final void runAsync(MethodResult result, Task task) {
        // The task and result are wrapped together so the task runs on the executor queue instead
        // of the caller's thread.
        executor.execute(new AsyncRunnable(task, this, result, 0));
    }

    /**
     * Recursive conversion for the channel: nested objects become HashMaps, arrays become
     * ArrayLists, JSONObject.NULL becomes null, and strings, numbers and booleans pass through
     * unchanged.
     */
    public static HashMap<String, Object> jsonObjectToMap(JSONObject obj) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> it = obj.keys();
        while (it.hasNext()) {
            String key = it.next();
            map.put(key, fromJson(obj.get(key)));
        }
        return map;
    }

    public static Object fromJson(Object v) throws JSONException {
        if (v instanceof JSONObject) return jsonObjectToMap((JSONObject) v);
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            ArrayList<Object> out = new ArrayList<>(a.length());
            for (int i = 0; i < a.length(); i++) out.add(fromJson(a.get(i)));
            return out;
        }
        if (v == JSONObject.NULL) return null;
        return v;
    }

    /**
     * Clears the playing and active flags and interrupts the playback thread first. It skips the
     * interrupt when called from that thread itself, so it never interrupts its own caller. When
     * nothing is open, only the wake lock is dropped.
     */
    public final void closeEngine() {
        playing = false;
        Thread thread = playbackThread;
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
        }
        playbackThread = null;
        active = false;
        UsbDeviceConnection conn = connection;
        if (conn == null && claimedInterfaces.isEmpty()) {
            setWakeLock(false);
            return;
        }
        // stop native playback and close the native session, then release
        // the claimed interfaces in reverse order
        try {
            UsbNative.instance.stopPlayback();
        } catch (Throwable t) {
        }
        try {
            UsbNative.instance.close();
        } catch (Throwable t) {
        }
        setWakeLock(false);
        if (conn != null) {
            UsbDevice dev = device;
            // Stays true only if every release succeeds. Only then is the device dropped from
            // grantedDevices and lastCloseTime stamped, so waitForAudioDevice waits only after a
            // complete release. A null device leaves it false.
            boolean all = (dev != null);
            if (dev != null) {
                for (int i = claimedInterfaces.size() - 1; i >= 0; i--) {
                    int id = claimedInterfaces.get(i);
                    // An id that no longer matches any interface on the device is skipped without
                    // affecting the success flag.
                    for (int j = 0; j < dev.getInterfaceCount(); j++) {
                        UsbInterface itf = dev.getInterface(j);
                        if (itf.getId() == id) {
                            if (!conn.releaseInterface(itf)) all = false;
                            break;
                        }
                    }
                }
            }
            conn.close();
            if (all && dev != null) {
                grantedDevices.remove(dev.getDeviceName());
                lastCloseTime = android.os.SystemClock.elapsedRealtime();
            }
        }
        // The fields are reset even when a release failed, so a later open starts from empty
        // state.
        claimedInterfaces.clear();
        connection = null;
        device = null;
        UsbAttachReceiver r = sessionReceiver;
        if (r != null) {
            try {
                context.unregisterReceiver(r);
            } catch (Throwable ignored) {
            }
        }
        sessionReceiver = null;
        Log.i("AlvivanUsb", "engine closed, interfaces released");
    }

    /**
     * Example: vendor 0x1234, product 0x5678 and serial "AB1" give "1234:5678:AB1". Without
     * permission, or with a blank serial, the key is just "1234:5678". The serial is only read
     * while permission is held, and a SecurityException leaves it null.
     */
    public final String deviceKey(UsbDevice d) {
        String serial = null;
        try {
            if (usbManager.hasPermission(d)) serial = d.getSerialNumber();
        } catch (SecurityException e) {
        }
        String vp = String.format("%04x", d.getVendorId())
                + ":" + String.format("%04x", d.getProductId());
        return serial == null || kotlin.text.StringsKt.isBlank(serial) ? vp : vp + ":" + serial;
    }

    public final void sendEvent(Map<String, ?> map) {
        // Delivery is posted to the main looper, so callers on the executor or native threads
        // never touch the sink directly.
        mainHandler.post(new EngineTask(9, this, map));
    }

    @Override
    public final void onMethodCall(PlatformChannelHandler call, MethodResult result) {
        try {
            String name = (String) call.first;
            switch (name) {
                case "listDevices":
                    result.success(listDevices());
                    return;
                case "info":
                    runAsync(result, new EngineCallback(this, 0));
                    return;
                case "requestPermission":
                    requestPermission((String) call.getValue("deviceId"), result);
                    return;
                case "open":
                    runAsync(result, new UsbAudioMethodHandler(this, call));
                    return;
                case "load":
                    runAsync(result, new UsbAudioMethodHandler(call, this));
                    return;
                case "play":
                    runAsync(result, new PlayerCallback(this, 1));
                    return;
                case "pause":
                    runAsync(result, new PlayerCallback(this, 2));
                    return;
                case "getVolume":
                    runAsync(result, new EngineCallback(this, 4));
                    return;
                case "setVolumeDb":
                    runAsync(result, new UsbNativeCall(this, call, 0));
                    return;
                case "setLongFeedback":
                    // A missing "on" argument is treated as false.
                    UsbNative.instance.setLongFeedback(
                            ((Boolean) call.getValue("on")) == null ? false :
                                    ((Boolean) call.getValue("on")).booleanValue());
                    result.success(null);
                    return;
                case "getLongFeedback":
                    result.success(Boolean.valueOf(UsbNative.instance.longFeedback()));
                    return;
                case "setReplayGain":
                    runAsync(result, new UsbNativeCall(this, call, 5));
                    return;
                case "setFadeGain":
                    // Missing arguments default to 0 dB and 0 ms; casting to Number accepts both
                    // integer and floating-point values.
                    UsbNative.instance.setFadeGain(
                            ((Number) call.getValue("db")) == null ? 0.0 :
                                    ((Number) call.getValue("db")).doubleValue(),
                            ((Integer) call.getValue("ms")) == null ? 0 :
                                    ((Integer) call.getValue("ms")).intValue());
                    result.success(null);
                    return;
                case "setNext":
                    runAsync(result, new UsbNativeCall(this, call, 4));
                    return;
                case "setDsdMode":
                    runAsync(result, new UsbNativeCall(this, call, 1));
                    return;
                case "probe":
                    runAsync(result, new UsbNativeCall(this, call, 3));
                    return;
                case "setEq":
                    runAsync(result, new UsbNativeCall(call, this));
                    return;
                case "seek":
                    runAsync(result, new UsbNativeCall(this, call, 6));
                    return;
                case "simulateStall":
                    // Missing arguments default to a 1000 ms stall with no delay.
                    UsbNative.instance.simulateStall(
                        ((Integer) call.getValue("ms")) == null ? 1000 :
                                ((Integer) call.getValue("ms")).intValue(),
                        ((Integer) call.getValue("delayMs")) == null ? 0 :
                                ((Integer) call.getValue("delayMs")).intValue());
                    result.success(null);
                    return;
                case "close":
                    runAsync(result, new EngineCallback(this, 1));
                    return;
                case "androidUsbOutput":
                    new Thread(new EngineTask(8, this, result)).start();
                    return;
                case "stop":
                    runAsync(result, new EngineCallback(this, 3));
                    return;
                default:
                    result.notImplemented();
                    return;
            }
        } catch (Throwable t) {
            // Any failure, including a ClassCastException from a wrongly typed argument, is
            // answered as error code "usb_engine" instead of escaping the handler.
            Log.e("AlvivanUsb", "call " + call.first + " failed", t);
            result.error("usb_engine", t.toString(), null);
        }
    }

    /**
     * A "state" event holds the wake lock only while the state is "playing". An "error" event
     * drops the lock. A "detached" error also queues a task on the executor, so it runs after
     * calls already queued. Every event, whatever its type, is forwarded.
     */
    public final void handleEvents(JSONArray arr) throws JSONException {
        for (int idx = 0; idx < arr.length(); idx++) {
            JSONObject it = arr.getJSONObject(idx);
            String type = it.optString("type");
            if (java.util.Objects.equals(type, "state")) {
                setWakeLock(java.util.Objects.equals(it.optString("state"), "playing"));
            } else if (java.util.Objects.equals(type, "error")) {
                setWakeLock(false);
                if (java.util.Objects.equals(it.optString("code"), "detached"))
                    executor.execute(new EngineRunnable(this, 2));
            }
            sendEvent(jsonObjectToMap(it));
        }
    }

    public final Map getDeviceInfo() throws JSONException {
        UsbDevice dev = device;
        // Returns only {open:false} unless both a device and a connection are set.
        if (dev == null || connection == null) return Collections.singletonMap("open", Boolean.FALSE);
        Map<String, Object> rates = null;
        try {
            // A failing native call or unparsable JSON leaves that part null or empty instead of
            // failing the whole info request.
            rates = jsonObjectToMap(new JSONObject(UsbNative.instance.ratesJson()));
        } catch (Throwable t) {
        }
        JSONObject desc = null;
        try {
            desc = new JSONObject(UsbNative.instance.descriptorJson());
        } catch (Throwable t) {
        }
        List<Map<String, Object>> formats = new ArrayList<>();
        boolean dsd = false;
        JSONArray alts = desc == null ? null : desc.optJSONArray("alts");
        if (alts != null) {
            int n = alts.length();
            for (int idx = 0; idx < n; idx++) {
                JSONObject alt = alts.getJSONObject(idx);
                // DSD is reported if any alternate setting is marked rawData; every alt marked pcm
                // adds one format entry, so duplicates are possible.
                if (alt.optBoolean("rawData")) dsd = true;
                if (alt.optBoolean("pcm")) {
                    formats.add(MapUtils.mapOf(new NamedValue[]{
                            new NamedValue("bits", alt.optInt("bits")),
                            new NamedValue("subslotBytes", alt.optInt("subslot")),
                            new NamedValue("channels", alt.optInt("channels"))}));
                }
            }
        }
        // The set removes rates repeated across clocks. Example: clocks supporting [48000, 44100]
        // and [96000, 48000] yield [44100, 48000, 96000] after sorting. Non-numeric entries are
        // skipped.
        Set<Integer> rateSet = new LinkedHashSet<>();
        Object clocks = rates == null ? null : rates.get("clocks");
        List<?> clkList = clocks instanceof List ? (List<?>) clocks : null;
        if (clkList != null) {
            for (Object comp : clkList) {
                Map<?, ?> map = comp instanceof Map ? (Map<?, ?>) comp : null;
                Object sup = map == null ? null : map.get("supported");
                List<?> supList = sup instanceof List ? (List<?>) sup : null;
                if (supList != null) {
                    for (Object rat : supList) {
                        Number rn = rat instanceof Number ? (Number) rat : null;
                        if (rn != null) {
                            rateSet.add(Integer.valueOf(rn.intValue()));
                        }
                    }
                }
            }
        }
        Map<String, Object> volObj = null;
        try {
            volObj = jsonObjectToMap(new JSONObject(UsbNative.instance.volumeJson()));
        } catch (Throwable t) {
        }
        List<Integer> sortedRates = new ArrayList<>(rateSet);
        Collections.sort(sortedRates);
        String product = dev.getProductName();
        // Falls back to the system device name when the device reports no product string.
        if (product == null) product = dev.getDeviceName();
        return MapUtils.mapOf(new NamedValue[]{
                new NamedValue("open", true),
                new NamedValue("deviceId", dev.getDeviceName()),
                new NamedValue("name", product),
                new NamedValue("manufacturer", dev.getManufacturerName()),
                new NamedValue("vendorId", dev.getVendorId()),
                new NamedValue("productId", dev.getProductId()),
                new NamedValue("key", deviceKey(dev)),
                new NamedValue("sampleRates", sortedRates),
                new NamedValue("formats", formats),
                new NamedValue("dsd", dsd),
                new NamedValue("volume", volObj)});
    }

    /**
     * With no matching device it answers an error. If permission is already held it answers at
     * once with alreadyHeld. Otherwise the answer comes later from the PermissionReceiver.
     */
    public final void requestPermission(String id, MethodResult result) {
        UsbDevice d = findDevice(id);
        if (d == null) {
            result.error("no_device", "No USB audio device found", null);
            return;
        }
        UsbManager mgr = usbManager;
        if (mgr.hasPermission(d)) {
            result.success(MapUtils.mapOf(new NamedValue[]{new NamedValue("granted", true),
                    new NamedValue("alreadyHeld", true)}));
            return;
        }
        // Only one permission receiver is registered at a time; a new request replaces the
        // previous one, whose caller is answered with its device's permission as it stands.
        PermissionReceiver old = permissionReceiver;
        if (old != null) {
            try {
                context.unregisterReceiver(old);
            } catch (Throwable ignored) {
            }
            old.result.success(MapUtils.mapOf(new NamedValue[]{new NamedValue("granted", mgr.hasPermission(old.device))}));
        }
        PermissionReceiver r = new PermissionReceiver(this, d, result, 0);
        permissionReceiver = r;
        IntentFilter filter = new IntentFilter(permissionAction);
        if (Build.VERSION.SDK_INT >= 33) {
            ReceiverCompat.registerReceiver(context, r, filter);
        } else {
            context.registerReceiver(r, filter);
        }
        // On API 31 and later the PendingIntent must be mutable so the system can add the
        // permission-granted and device extras to the broadcast.
        int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
        PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                new Intent(permissionAction).setPackage(context.getPackageName()), flags);
        mgr.requestPermission(d, pi);
    }

    // Prefers the audio device with the given name, else the first audio device.
    public final UsbDevice findDevice(String id) {
        UsbManager uMgr = usbManager;
        UsbDevice byId = null;
        for (UsbDevice candidate : uMgr.getDeviceList().values()) {
            if (java.util.Objects.equals(candidate.getDeviceName(), id) && isAudioDevice(candidate)) {
                byId = candidate;
                break;
            }
        }
        if (byId != null) return byId;
        for (UsbDevice candidate : uMgr.getDeviceList().values()) {
            if (isAudioDevice(candidate)) return candidate;
        }
        return null;
    }

    @Override
    public final void onListen(EventSink events) {
        sink = events;
        if (attachReceiver != null) return;
        UsbAttachReceiver r = new UsbAttachReceiver(this, 0);
        attachReceiver = r;
        IntentFilter filter = new IntentFilter("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        if (Build.VERSION.SDK_INT >= 33) {
            ReceiverCompat.registerReceiver(context, r, filter);
        } else {
            context.registerReceiver(r, filter);
        }
    }

    @Override
    public final void onCancel() {
        sink = null;
        UsbAttachReceiver r = attachReceiver;
        if (r != null) {
            try {
                context.unregisterReceiver(r);
            } catch (Throwable ignored) {
            }
        }
        attachReceiver = null;
    }

    /**
     * Permission state and key are read at call time for each attached device that has an
     * audio-class interface, so repeated calls reflect newly granted permissions.
     */
    public final ArrayList<Map<String, Object>> listDevices() {
        UsbManager mgr = usbManager;
        ArrayList<UsbDevice> audios = new ArrayList<>();
        for (UsbDevice candidate : mgr.getDeviceList().values()) {
            if (isAudioDevice(candidate)) {
                audios.add(candidate);
            }
        }

        ArrayList<Map<String, Object>> devices = new ArrayList<>(audios.size());
        for (UsbDevice d : audios) {
            devices.add(MapUtils.mapOf(new NamedValue[]{
                    new NamedValue("deviceId", d.getDeviceName()),
                    new NamedValue("vendorId", d.getVendorId()),
                    new NamedValue("productId", d.getProductId()),
                    new NamedValue("manufacturer", d.getManufacturerName()),
                    new NamedValue("product", d.getProductName()),
                    new NamedValue("hasPermission", mgr.hasPermission(d)),
                    new NamedValue("key", deviceKey(d))}));
        }

        return devices;
    }

    /**
     * A device counts as audio if any one of its interfaces is audio class, which also covers
     * composite devices.
     */
    public static boolean isAudioDevice(UsbDevice dev) {
        for (int index = 0; index < dev.getInterfaceCount(); index++) {
            if (dev.getInterface(index).getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds both channels on the messenger, looks up the system services and preferences, then
     * registers this object as call and stream handler. The final task is posted to the main
     * looper, so it runs only after construction has returned.
     */
    public UsbEngine(Context context, BinaryMessenger messenger, UsbSpikePlugin host) {
        this.context = context;
        this.eventHost = host;
        CallChannel methodChannel = new CallChannel(messenger, "app.alvivan/usb_engine");
        EventChannel eventChannel = new EventChannel(messenger, "app.alvivan/usb_engine_events");
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.prefs = context.getSharedPreferences("alvivan_usb_volume", Context.MODE_PRIVATE);

        methodChannel.setHandler(this);
        eventChannel.setStreamHandler(this);
        host.streamer = new EngineCallback(this, 2);
        mainHandler.post(new EngineRunnable(this, 3));
    }

    // device names for which waitForAudioDevice does not wait
    public final LinkedHashSet<String> grantedDevices = new LinkedHashSet<>();
    /**
     * Private-mode preferences file opened once in the constructor; nothing in this class reads or
     * writes it directly.
     */
    public final android.content.SharedPreferences prefs;
}
