/*
 * Carries out two USB audio method calls as a Task. The first reads track arguments and asks the
 * native library to load them. The second opens a USB audio device: it checks permission, claims
 * its audio interfaces, hands the connection to the native side, registers a detach receiver and
 * starts a polling thread. Both paths return a result map, with "ok" false plus a code and an
 * error string on most failures. The UsbEngine is shared state: closeEngine, the claimed interface
 * set, the connection and the flags all live there.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.os.Build;
import android.util.Log;

import app.alvivan.usb.UsbNative;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class UsbAudioMethodHandler implements Task {
    // 0 loads a track, 1 opens the USB device.
    public final int kind;
    public final PlatformChannelHandler methodCall;
    public final UsbEngine engine;

    /**
     * The two constructors differ only in argument order. This one sets kind 0, the load path.
     */
    public UsbAudioMethodHandler(PlatformChannelHandler methodCall, UsbEngine engine) {
        this.kind = 0;
        this.methodCall = methodCall;
        this.engine = engine;
    }

    /**
     * Sets kind 1; call runs the open path for any kind other than 0.
     */
    public UsbAudioMethodHandler(UsbEngine engine, PlatformChannelHandler methodCall) {
        this.kind = 1;
        this.engine = engine;
        this.methodCall = methodCall;
    }

    @Override
    public final Object call() {
        try {
            switch (this.kind) {
                case 0: {
                    PlatformChannelHandler methodCall = this.methodCall;
                    UsbEngine usbEngine = this.engine;
                    // One-element out-parameter; the native load may put an info JSON string in
                    // slot 0.
                    String[] infoJson = new String[1];
                    UsbNative usbNative = UsbNative.instance;
                    String path = (String) methodCall.getValue("path");
                    if (path == null) {
                        // A missing path is passed to the native side as an empty string, not
                        // null.
                        path = "";
                    }
                    Number startMs = (Number) methodCall.getValue("startMs");
                    // Defaults are startMs 0, autoplay true and rgDb 0.0 dB; a startMs sent as
                    // Integer 1500 becomes long 1500.
                    long startMsValue = (startMs == null ? Integer.valueOf(0) : startMs).longValue();
                    Boolean autoplay = (Boolean) methodCall.getValue("autoplay");
                    boolean autoplayValue = autoplay != null ? autoplay.booleanValue() : true;
                    Number rgDb = (Number) methodCall.getValue("rgDb");
                    double rgDbValue = rgDb != null ? rgDb.doubleValue() : 0.0;
                    // An empty return string means success; otherwise it is the error text that
                    // resultFromError turns into a map.
                    String loadError = usbNative.load(path, startMsValue, autoplayValue, rgDbValue, infoJson);
                    // Copied into a HashMap so "info" can be added to it.
                    HashMap hashMap = new HashMap(UsbEngine.resultFromError(loadError));
                    // Only a successful load marks the engine active; if no info JSON was
                    // produced, "info" maps to null.
                    if (loadError.length() == 0) {
                        usbEngine.active = true;
                        String info = infoJson[0];
                        hashMap.put("info", info != null ? UsbEngine.jsonObjectToMap(new JSONObject(info)) : null);
                    }
                    return hashMap;
                }
                default: {
                    UsbEngine usbEngine = this.engine;
                    PlatformChannelHandler methodCall = this.methodCall;
                    String deviceId = (String) methodCall.getValue("deviceId");
                    // The argument is read as a Double; when absent the device opens at -40.0 dB.
                    Double startVolumeDb = (Double) methodCall.getValue("startVolumeDb");
                    double startVolume;
                    if (startVolumeDb != null) {
                        startVolume = startVolumeDb;
                    } else {
                        startVolume = -40.0;
                    }
                    // Any engine and event host that are already open are shut first, so opening
                    // again starts from a clean state.
                    usbEngine.closeEngine();
                    usbEngine.eventHost.close();
                    UsbDevice usbDevice = usbEngine.findDevice(deviceId);
                    NamedValue[] pairArray;
                    if (usbDevice == null) {
                        pairArray = new NamedValue[3];
                        pairArray[0] = new NamedValue("ok", false);
                        pairArray[1] = new NamedValue("code", "nodevice");
                        pairArray[2] = new NamedValue("error", "No USB audio device found");
                        return MapUtils.mapOf(pairArray);
                    }
                    // Permission is checked before openDevice, which would otherwise fail for a
                    // device not yet granted.
                    if (!usbEngine.usbManager.hasPermission(usbDevice)) {
                        pairArray = new NamedValue[3];
                        pairArray[0] = new NamedValue("ok", false);
                        pairArray[1] = new NamedValue("code", "permission");
                        pairArray[2] = new NamedValue("error", "No USB permission yet");
                        return MapUtils.mapOf(pairArray);
                    }
                    UsbDeviceConnection usbDeviceConnection = usbEngine.usbManager.openDevice(usbDevice);
                    if (usbDeviceConnection == null) {
                        pairArray = new NamedValue[3];
                        pairArray[0] = new NamedValue("ok", false);
                        pairArray[1] = new NamedValue("code", "device");
                        pairArray[2] = new NamedValue("error", "UsbManager.openDevice returned null");
                        return MapUtils.mapOf(pairArray);
                    }
                    // Claim every audio-class interface once.
                    Set<Integer> seenInterfaces = new LinkedHashSet<>();
                    int interfaceCount = usbDevice.getInterfaceCount();
                    // For example, ids 0 (control), 1 (alt 0) and 1 (alt 1) of audio class lead to
                    // claims on 0 and 1; the third entry is skipped.
                    for (int i = 0; i < interfaceCount; ++i) {
                        UsbInterface usbInterface = usbDevice.getInterface(i);
                        // Alternate settings repeat an interface id, so add() returning false skips
                        // ids already tried.
                        if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_AUDIO || !seenInterfaces.add(usbInterface.getId())) continue;
                        // Passing true asks Android to detach any kernel driver holding the
                        // interface.
                        if (usbDeviceConnection.claimInterface(usbInterface, true)) {
                            usbEngine.claimedInterfaces.add(usbInterface.getId());
                        }
                        Log.i("AlvivanUsb", "claimInterface id=" + usbInterface.getId() + " -> " + usbEngine.claimedInterfaces.contains(usbInterface.getId()));
                        // The device name is added to grantedDevices only when this interface id
                        // is in claimedInterfaces.
                        if (!usbEngine.claimedInterfaces.contains(usbInterface.getId())) continue;
                        Set<String> set = usbEngine.grantedDevices;
                        String deviceName = usbDevice.getDeviceName();
                        set.add(deviceName);
                    }
                    // The connection is not yet stored on the engine, so it must be closed here or
                    // it would stay open.
                    if (usbEngine.claimedInterfaces.isEmpty()) {
                        usbDeviceConnection.close();
                        pairArray = new NamedValue[3];
                        pairArray[0] = new NamedValue("ok", false);
                        pairArray[1] = new NamedValue("code", "device");
                        pairArray[2] = new NamedValue("error", "Could not claim any audio interface");
                        return MapUtils.mapOf(pairArray);
                    }
                    // From here on, the device and connection belong to the engine, including on
                    // the native-failure path below, which calls closeEngine.
                    usbEngine.device = usbDevice;
                    usbEngine.connection = usbDeviceConnection;
                    UsbNative usbNative = UsbNative.instance;
                    int fileDescriptor = usbDeviceConnection.getFileDescriptor();
                    byte[] rawDescriptors = usbDeviceConnection.getRawDescriptors();
                    // The native side receives the connection's file descriptor and raw
                    // descriptors; an empty string again means success.
                    String openError = usbNative.openDevice(fileDescriptor, rawDescriptors, startVolume);
                    if (openError.length() > 0) {
                        Log.e("AlvivanUsb", "native open failed: ".concat(openError));
                        usbEngine.closeEngine();
                        return UsbEngine.resultFromError(openError);
                    }
                    // The detach receiver is registered only once per engine and reused on later
                    // opens; on API 33 and above it goes through ReceiverCompat.
                    if (usbEngine.sessionReceiver == null) {
                        UsbAttachReceiver receiver = new UsbAttachReceiver(usbEngine, 1);
                        usbEngine.sessionReceiver = receiver;
                        IntentFilter intentFilter = new IntentFilter("android.hardware.usb.action.USB_DEVICE_DETACHED");
                        int sdkInt = Build.VERSION.SDK_INT;
                        Context context = usbEngine.context;
                        if (sdkInt >= 33) {
                            ReceiverCompat.registerReceiver(context, receiver, intentFilter);
                        } else {
                            context.registerReceiver(receiver, intentFilter);
                        }
                    }
                    // playing is set before the thread starts. The thread is a daemon, so it does
                    // not keep the process alive.
                    usbEngine.playing = true;
                    Thread thread = new Thread(new EngineRunnable(usbEngine, 1), "alvivan-usb-poll");
                    thread.setDaemon(true);
                    usbEngine.playbackThread = thread;
                    thread.start();
                    Log.i("AlvivanUsb", "engine opened " + usbDevice.getDeviceName() + " start volume " + startVolume + " dB");
                    NamedValue[] namedValueArray = new NamedValue[2];
                    namedValueArray[0] = new NamedValue("ok", true);
                    namedValueArray[1] = new NamedValue("key", usbEngine.deviceKey(usbDevice));
                    Map okMap = MapUtils.mapOf(namedValueArray);
                    Map deviceInfo = usbEngine.getDeviceInfo();
                    // putAll copies deviceInfo over the ok and key entries, so a value there with
                    // the same name takes their place.
                    LinkedHashMap merged = new LinkedHashMap(okMap);
                    merged.putAll(deviceInfo);
                    return merged;
                }
            }
        } catch (Throwable thrown) {
            // Any Throwable, including a checked JSONException from parsing the info string, is
            // rethrown unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes the cast unchecked, so the checked throwable leaves the method
        // without a throws clause and the return type is never reached.
        throw (T) thrown;
    }
}
