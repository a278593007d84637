/*
 * Answers method-channel calls that list USB devices, request permission for one, and drive a
 * native USB audio engine through UsbNative. Listing, permission requests and stats are answered
 * on the calling thread, and the other known calls are queued through runAsync. The connection,
 * cached device and claimed interface ids are shared by these paths, and close empties them again.
 * Each permission request replaces any earlier receiver before registering its own.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.alvivan.usb.UsbNative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * USB-audio bridge driven by method-channel calls.
 *
 * USB work requested by the caller runs one task at a time on a single-thread executor.
 */
public final class UsbSpikePlugin implements CallHandler {
    public final android.content.Context context;
    public final CallChannel channel;
    public final UsbManager usbManager;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Tasks run in submission order, so a queued close waits until an earlier queued task has
     * finished.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Volatile because the stats branch reads it on the calling thread, outside the executor.
     */
    public volatile UsbDeviceConnection connection;
    public UsbDevice device;
    /**
     * Ids of interfaces claimed on connection. close still runs when ids remain without a
     * connection, and both close and releaseInterfaces empty this list.
     */
    public final ArrayList<Integer> claimedInterfaceIds = new ArrayList<>();
    public Task streamer;

    /**
     * Used both as the receiver's filter action and as the PendingIntent's action, so the
     * permission reply reaches the receiver registered in requestPermission.
     */
    public final String permissionAction = "app.alvivan.USB_SPIKE_PERMISSION";
    public PermissionReceiver permissionReceiver;
    public UsbAttachReceiver detachReceiver;

    /**
     * setHandler runs last, after every field that a handler call reads has been assigned.
     */
    public UsbSpikePlugin(android.content.Context context, BinaryMessenger messenger) {
        this.context = context;
        this.channel = new CallChannel(messenger, "app.alvivan/usb_spike");
        this.usbManager = (UsbManager) context.getSystemService(android.content.Context.USB_SERVICE);
        channel.setHandler(this);
    }

    // ---- method dispatch ----
    @Override
    public final void onMethodCall(PlatformChannelHandler call, MethodResult result) {
        // Anything thrown while dispatching, such as a ClassCastException from a non-string method
        // name or a JSON parse failure in stats, is logged and answered with error code usb_spike.
        // Failures inside queued tasks are not caught here.
        try {
            switch ((String) call.first) {
                case "listDevices":
                    result.success(listDevices());
                    return;
                case "requestPermission":
                    requestPermission((String) call.getValue("name"), result);
                    return;
                case "dumpDescriptors":
                    runAsync(result, new UsbPluginTask(this, 3));
                    return;
                case "getRates":
                    runAsync(result, new UsbPluginTask(this, 4));
                    return;
                case "playSine":
                    runAsync(result, new UsbNativeCall(call, 7));
                    return;
                case "playFile":
                    runAsync(result, new UsbNativeCall(call, 8));
                    return;
                case "open":
                    runAsync(result, new ChannelCallTask(1, this, call));
                    return;
                case "stats":
                    // Without a connection, stats answers with a closed state and never touches
                    // the native engine; otherwise the native JSON text is parsed into nested maps
                    // and lists.
                    if (connection == null) {
                        result.success(java.util.Collections.singletonMap("state", "closed"));
                    } else {
                        final JSONObject stats = new JSONObject(UsbNative.instance.statsJson());
                        result.success(jsonObjectToMap(stats));
                    }
                    return;
                case "stop":
                    runAsync(result, new UsbPluginTask(this, 1));
                    return;
                case "close":
                    runAsync(result, new UsbPluginTask(this, 0));
                    return;
                default:
                    result.notImplemented();
                    return;
            }
        } catch (final Throwable e) {
            Log.e("DemoUsb", "call " + call.first + " failed", e);
            result.error("usb_spike", e.toString(), null);
        }
    }

    /**
     * Only queues the work and returns; result is handed to the AsyncRunnable along with the task
     * and is not answered here.
     */
    public final void runAsync(final MethodResult result, final Task task) {
        executor.execute(new AsyncRunnable(task, this, result, 1));
    }

    /**
     * Converts parsed JSON recursively: objects become HashMaps, arrays become ArrayLists and
     * JSONObject.NULL becomes null, while strings, numbers and booleans pass through unchanged.
     * For example, {"a":[1,null]} yields a map of a to [1, null].
     */
    public static Object jsonToValue(final Object value) throws org.json.JSONException {
        if (value instanceof JSONObject) {
            return jsonObjectToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            final JSONArray array = (JSONArray) value;
            final ArrayList<Object> list = new ArrayList<>();
            for (int index = 0; index < array.length(); index++) {
                list.add(jsonToValue(array.get(index)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * Keys go into a HashMap, so the JSON key order is lost.
     */
    public static HashMap jsonObjectToMap(final JSONObject object)
        throws org.json.JSONException {
        final HashMap<String, Object> map = new HashMap<>();
        final Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            map.put(key, jsonToValue(object.get(key)));
        }
        return map;
    }

    // ---- Lifecycle helpers ----

    public final void close() {
        // Copied once from the volatile field so the check and the release below see the same
        // connection; a second close returns at the next line.
        final UsbDeviceConnection connection = this.connection;
        if (connection == null && claimedInterfaceIds.isEmpty()) return;
        // Native stop and close run first, and their failures are swallowed so the Java-side
        // release still happens when the engine never started.
        try { UsbNative.instance.stop(); } catch (final Throwable t) { /* not running */ }
        try { UsbNative.instance.close(); } catch (final Throwable t) {}
        if (connection != null) {
            releaseInterfaces(connection);
            connection.close();
        }
        this.connection = null;
        this.device = null;
        claimedInterfaceIds.clear();
        if (detachReceiver != null) {
            try { context.unregisterReceiver(detachReceiver); } catch (final Throwable ignored) {}
        }
        detachReceiver = null;
        Log.i("DemoUsb", "USB device closed and interfaces released");
    }

    /** Releases the claimed interfaces; without a cached device the first attached audio device is used. */
    public final void releaseInterfaces(final UsbDeviceConnection connection) {
        // findDevice(null) goes straight to the audio-class search because equals(null) is false.
        // Ids with no matching interface are skipped, and the list is cleared even when no device
        // is found.
        UsbDevice device = this.device;
        if (device == null) {
            device = findDevice(null);
        }
        if (device != null) {
            for (final int claimedId : claimedInterfaceIds) {
                for (int i = 0; i < device.getInterfaceCount(); i++) {
                    final UsbInterface iface = device.getInterface(i);
                    if (iface.getId() == claimedId) {
                        connection.releaseInterface(iface);
                        break;
                    }
                }
            }
        }
        claimedInterfaceIds.clear();
    }

    // ---- Device Listing ----

    public final UsbDevice findDevice(final String name) {
        // Match by exact device-node name first.
        for (final UsbDevice d : usbManager.getDeviceList().values()) {
            // A name that matches no attached device falls through to the audio search, so the
            // device returned may not be the one named.
            if (d.getDeviceName().equals(name)) return d;
        }
        // Or first attached device with an audio class interface.
        for (final UsbDevice d : usbManager.getDeviceList().values()) {
            for (int i = 0; i < d.getInterfaceCount(); i++) {
                if (d.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO) return d;
            }
        }
        return null;
    }

    /**
     * Builds one map per attached device, with each interface written as a string like "#0/alt0
     * class=1 sub=1 eps=0". hasAudio is true when any interface has the audio class.
     */
    public final ArrayList listDevices() {
        final ArrayList<Object> out = new ArrayList<>();
        for (final UsbDevice d : usbManager.getDeviceList().values()) {
            final java.util.List<UsbInterface> ifaces = new ArrayList<>();
            for (int i = 0; i < d.getInterfaceCount(); i++) ifaces.add(d.getInterface(i));
            out.add(MapUtils.mapOf(
                new NamedValue("name", d.getDeviceName()),
                new NamedValue("vendorId", d.getVendorId()),
                new NamedValue("productId", d.getProductId()),
                new NamedValue("manufacturer", d.getManufacturerName()),
                new NamedValue("product", d.getProductName()),
                new NamedValue("hasAudio", ifaces.stream().anyMatch(iface -> iface.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO)),
                new NamedValue("hasPermission", usbManager.hasPermission(d)),
                new NamedValue("interfaces", ifaces.stream().map(iface -> (
                    "#" + iface.getId() + "/alt" + iface.getAlternateSetting() +
                    " class=" + iface.getInterfaceClass() + " sub=" + iface.getInterfaceSubclass() +
                    " eps=" + iface.getEndpointCount()
                )).collect(java.util.stream.Collectors.toList()))
            ));
        }
        return out;
    }

    // ---- USB Permission ----

    public final void requestPermission(final String name, final MethodResult result) {
        // A found device that already has permission is answered at once; otherwise result goes to
        // a new PermissionReceiver and is not answered in this method.
        final UsbDevice d = findDevice(name);
        if (d == null) {
            result.error("no_device", "No USB audio device found", null);
            return;
        }
        if (usbManager.hasPermission(d)) {
            result.success(MapUtils.mapOf(
                new NamedValue("granted", true),
                new NamedValue("alreadyHeld", true)
            ));
            return;
        }
        // Only one permission receiver stays registered; a new request replaces the previous one,
        // whose caller is answered with its device's permission as it stands.
        if (permissionReceiver != null) {
            try { context.unregisterReceiver(permissionReceiver); } catch (final Throwable t) { }
            permissionReceiver.result.success(MapUtils.mapOf(new NamedValue("granted", usbManager.hasPermission(permissionReceiver.device))));
        }

        permissionReceiver = new PermissionReceiver(this, d, result, 1);
        final IntentFilter filter = new IntentFilter(permissionAction);
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            ReceiverCompat.registerReceiver(context, permissionReceiver, filter);
        } else {
            context.registerReceiver(permissionReceiver, filter);
        }
        // From API 31 a PendingIntent must declare its mutability; a mutable one lets UsbManager
        // add the device and grant extras to the broadcast.
        final int flags = android.os.Build.VERSION.SDK_INT >= 31
            ? android.app.PendingIntent.FLAG_MUTABLE
            : 0;
        final PendingIntent pi = PendingIntent.getBroadcast(context, 0, new android.content.Intent(permissionAction).setPackage(context.getPackageName()), flags);
        // Vendor and product ids are logged as four hex digits, so 1234 appears as 04d2.
        Log.i("DemoUsb", "requesting USB permission for " + d.getDeviceName() +
            " (" + String.format("%04x", d.getVendorId()) + ":" + String.format("%04x", d.getProductId()) + ")");
        // Returns at once, and the user's answer arrives later as a permissionAction broadcast.
        usbManager.requestPermission(d, pi);
    }
}
