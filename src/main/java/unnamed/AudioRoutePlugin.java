/*
 * Reports which audio output the device is using and what that output can do, over one method
 * channel for queries and one event channel for route updates. findOutputDevice picks the current
 * output, toRouteMap turns an AudioDeviceInfo into a string-keyed map of type label, formats and
 * optional USB details, and both the method calls and notifyRoute send those maps. onListen and
 * onCancel share the sink and deviceCallback fields: onListen stores the sink and registers a
 * device callback on the main looper, and onCancel unregisters it and clears both fields.
 * notifyRoute sends nothing while sink is null.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.media.MediaRouter2;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

// What and Where can I hear the audio.
public final class AudioRoutePlugin implements CallHandler, StreamHandler {
     /**
      * Used to reach the USB system service and the package name, and passed to MediaRouter2 and
      * sendBroadcast.
      */
     public final Context context;

     public final AudioManager audioManager;

     /**
      * Bound to the main looper, so registered device-change callbacks run on the main thread.
      */
     public final Handler handler;

     /**
      * Null until onListen and again after onCancel; notifyRoute reads it and returns early while
      * it is null.
      */
     public EventSink sink;

     /**
      * Kept so onCancel can unregister exactly the callback that onListen registered.
      */
     public DeviceCallback deviceCallback;

    public AudioRoutePlugin(Context context, BinaryMessenger messenger) {

        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        handler = new Handler(Looper.getMainLooper());

        // Register channels
        CallChannel methodChannel = new CallChannel(messenger, "app.alvivan/audio_route");
        // Both handlers are this object, so method calls and stream listen and cancel all reach
        // the same fields.
        methodChannel.setHandler(this);
        EventChannel eventChannel = new EventChannel(messenger, "app.alvivan/audio_route_events");
        eventChannel.setStreamHandler(this);

    }

    /**
     * Sends the current route map to the listener, or null when findOutputDevice finds no output,
     * so the receiver can tell "no device" apart from an error.
     */
    public static final void notifyRoute(AudioRoutePlugin audioRoutePlugin) {
        EventSink eventSink = audioRoutePlugin.sink;
        if (eventSink == null) {
            return;
        } else {
            try {
                HashMap<String, Object> routeMap;
                AudioDeviceInfo outputDevice = audioRoutePlugin.findOutputDevice();
                if (outputDevice == null) {
                    routeMap = null;
                } else {
                    routeMap = audioRoutePlugin.toRouteMap(outputDevice);
                }
                // A null routeMap is sent as a normal success event, not as an error.
                eventSink.success(routeMap);
            } catch (Exception e) {
                String message = e.getMessage();
                // The error is only sent while this sink is still the active one of its channel
                EventChannel streamHandler = eventSink.handler;
                if (!eventSink.hasEnded.get() && ((AtomicReference) streamHandler.nameOrActiveSink).get() == eventSink) {
                    // The error is encoded with the channel's codec and sent under the channel's
                    // name through its messenger directly, instead of through the sink.
                    EventChannel channel = (EventChannel) streamHandler.codecOrChannel;
                    ((BinaryMessenger) channel.messenger).send((String) channel.nameOrActiveSink,
                            ((MethodCodec) channel.codecOrChannel).encodeErrorEnvelope("audio_route", message, null));
                }
            }
        }
    }


    /**
     * Builds the route map: "id", "type", "productName", "sampleRates", "encodings",
     * "channelCounts", "mixerSampleRate", and "usb" only for USB types when exactly one USB audio
     * device is attached.
     */
    public final HashMap<String, Object> toRouteMap(AudioDeviceInfo audioDeviceInfo) {
        String typeStr;
        // The earpiece and the built-in speaker both become "speaker", and HDMI, ARC and eARC all
        // become "hdmi"; any type not listed becomes "other", which getOutputs never lists.
        switch (audioDeviceInfo.getType()) {
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                typeStr = "speaker";
                break;
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
            case AudioDeviceInfo.TYPE_LINE_ANALOG:
            case AudioDeviceInfo.TYPE_LINE_DIGITAL:
                typeStr = "wired";
                break;
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                typeStr = "bluetoothA2dp";
                break;
            case AudioDeviceInfo.TYPE_HDMI:
            case AudioDeviceInfo.TYPE_HDMI_ARC:
                typeStr = "hdmi";
                break;
            case AudioDeviceInfo.TYPE_USB_DEVICE:
            case AudioDeviceInfo.TYPE_USB_ACCESSORY:
                typeStr = "usb";
                break;
            case AudioDeviceInfo.TYPE_USB_HEADSET:
                typeStr = "usbHeadset";
                break;
            case AudioDeviceInfo.TYPE_BLE_HEADSET:
            case AudioDeviceInfo.TYPE_BLE_SPEAKER:
                typeStr = "bluetoothLe";
                break;
            case AudioDeviceInfo.TYPE_HDMI_EARC:
                typeStr = "hdmi";
                break;
            case AudioDeviceInfo.TYPE_BLE_BROADCAST:
                typeStr = "bluetoothLe";
                break;
            default:
                typeStr = "other";
                break;
        }

        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("id", audioDeviceInfo.getId());
        result.put("type", typeStr);
        CharSequence productName = audioDeviceInfo.getProductName();
        String productNameText;
        // A missing product name is stored as an empty string, so the key is never absent or null.
        if (productName == null || (productNameText = productName.toString()) == null) {
            productNameText = "";
        }
        result.put("productName", productNameText);
        int[] sampleRates = audioDeviceInfo.getSampleRates();
        result.put("sampleRates", ArrayUtils.toIntList(sampleRates));
        int[] encodings = audioDeviceInfo.getEncodings();
        Iterable encodingValues = ArrayUtils.toIntList(encodings);
        Collection<String> encodingNames = new ArrayList<>();

        String enc;
        // Encodings with no case below are dropped, so a device that reports only such encodings
        // gets an empty "encodings" list.
        for (Object value : encodingValues) {
            int encoding = ((Number) value).intValue();

            switch (encoding) {
                case AudioFormat.ENCODING_PCM_16BIT:
                    enc = "pcm16";
                    break;
                case AudioFormat.ENCODING_PCM_8BIT:
                    enc = "pcm8";
                    break;
                case AudioFormat.ENCODING_PCM_FLOAT:
                    enc = "float";
                    break;
                case AudioFormat.ENCODING_PCM_24BIT_PACKED:
                    enc = "pcm24";
                    break;
                case AudioFormat.ENCODING_PCM_32BIT:
                    enc = "pcm32";
                    break;
                default:
                    enc = null;
            }

            if (enc != null) encodingNames.add(enc);
        }

        // The LinkedHashSet drops duplicate labels and keeps the first-seen order, e.g.
        // [PCM_16BIT, PCM_FLOAT, PCM_16BIT] gives ["pcm16", "float"].
        result.put("encodings", CollectionUtils.toList(new LinkedHashSet<>(encodingNames)));
        int[] channelCounts = audioDeviceInfo.getChannelCounts();
        result.put("channelCounts", ArrayUtils.toIntList(channelCounts));
        // This is the mixer rate from the AudioManager property, the same for every device, and it
        // may be null when the property is missing or not an int.
        result.put("mixerSampleRate", this.getOutputSampleRate());
        if (typeStr.equals("usb") || typeStr.equals("usbHeadset")) {
            Map<String, Object> usbInfo = null;
            try {
                // Lists the attached USB devices so the route can be linked to a USB device by its
                // vendor and product ids.
                Collection<UsbDevice> usbDevices = ((UsbManager) this.context.getSystemService(Context.USB_SERVICE)).getDeviceList().values();
                Collection audioDevices = new ArrayList();

                for (Object element : usbDevices) {
                    UsbDevice usbDevice = (UsbDevice) element;
                    // A device counts as audio if any interface index from 0 up to the interface
                    // count has the USB audio class; a device with no interfaces never counts.
                    IntRange interfaceIndices = RangesKt.until(0, usbDevice.getInterfaceCount());
                    boolean any;
                    if ((Object) interfaceIndices instanceof Collection && ((Collection) (Object) interfaceIndices).isEmpty()) any = false;
                    else {
                        Iterator indexIterator = interfaceIndices.iterator();
                        any = false;
                        while (indexIterator.hasNext()) {
                            int index = ((IntIterator) indexIterator).nextInt();
                            if (usbDevice.getInterface(index).getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO) {
                                any = true;
                                break;
                            }
                        }
                    }
                    if (any) audioDevices.add(element);
                }
                // Details are attached only when exactly one USB audio device is present; with
                // zero or two or more the match would be unclear, so "usb" is left out.
                UsbDevice usbDevice = ((List<?>) audioDevices).size() == 1 ? ((List<UsbDevice>) audioDevices).get(0) : null;
                if (usbDevice != null) {
                    HashMap<String, Object> deviceInfo = new HashMap<String, Object>();
                    int id = usbDevice.getVendorId();
                    deviceInfo.put("vendorId", id);
                    id = usbDevice.getProductId();
                    deviceInfo.put("productId", id);
                    // Reading the name strings can throw SecurityException; the map then keeps
                    // only vendorId and productId.
                    try {
                        String name = usbDevice.getManufacturerName();
                        deviceInfo.put("manufacturer", name);
                        name = usbDevice.getProductName();
                        deviceInfo.put("product", name);
                    } catch (SecurityException securityException) {
                    }
                    usbInfo = deviceInfo;
                }
            } catch (Exception exception) {
            }
            if (usbInfo != null) {
                result.put("usb", usbInfo);
            }
        }
        return result;
    }

    /**
     * Returns the output the system picks for media playback when the API allows it, otherwise a
     * guess based on device type; returns null only when no output device exists at all.
     */
    public final AudioDeviceInfo findOutputDevice() {
        // From API 33 the system is asked which devices would play music-type media, and the first
        // one is used; an empty answer falls through to the type-based search.
        if (Build.VERSION.SDK_INT >= 33) {
            AudioManager audioManager = this.audioManager;
            AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
            List<AudioDeviceInfo> list = audioManager.getAudioDevicesForAttributes(attributes);
            boolean hasDevices = !list.isEmpty();
            if (hasDevices) {
                if (list.isEmpty()) {
                    throw new NoSuchElementException("List is empty.");
                }
                return list.get(0);
            }
        }
        Object[] deviceArray = this.audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        List devices = ArrayUtils.toList(deviceArray);
        // Preferred order: USB, wired, Bluetooth, speaker
        FunctionReference[] predicates = new FunctionReference[]{new DeviceTypeReference(1, this, AudioRoutePlugin.class, "isUsb", "isUsb(I)Z", 0, 0, 0), new DeviceTypeReference(1, this, AudioRoutePlugin.class, "isWired", "isWired(I)Z", 0, 0, 1), new DeviceTypeReference(1, this, AudioRoutePlugin.class, "isBluetooth", "isBluetooth(I)Z", 0, 0, 2), new DeviceTypeReference(1, this, AudioRoutePlugin.class, "isSpeaker", "isSpeaker(I)Z", 0, 0, 3)};
        Iterable predicateList = ListUtils.listOf(predicates);

        // The outer loop runs over the tests, so device order only breaks ties within one class;
        // e.g. [speaker, A2DP, wired headset] gives the wired headset, because the wired test runs
        // before the Bluetooth test.
        for (Object predicate : predicateList) {
            for (Object element : devices) {
                if ((Boolean) ((Function1) predicate).invoke(((AudioDeviceInfo) element).getType())) {
                    return (AudioDeviceInfo) element;
                }
            }
        }
        // Reached when no device matches any test, e.g. only an HDMI output; then the first output
        // listed is returned, or null if there are none.
        return devices.isEmpty() ? null : (AudioDeviceInfo) devices.get(0);
    }

    // Parses the property as a decimal int; returns null if it is missing or not a valid int
    public final Integer getOutputSampleRate() {
        // A null or empty property gives null without parsing.
        String prop = this.audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        if (prop != null) {
            int slen = prop.length();
            if (slen != 0) {
                int result = 0;
                char firstChar = prop.charAt(0);
                // Digits are built up as a negative number so that Integer.MIN_VALUE can be
                // reached; limit is the lowest value allowed, -Integer.MAX_VALUE for a positive
                // result.
                int limit = -Integer.MAX_VALUE;
                int start;
                boolean isNegative;
                // Only a leading char below '0' is treated as a sign; a lone "+" or "-" and any
                // other such char give null.
                if (firstChar < '0') {
                    start = 1;
                    if (slen == 1) {
                        return null;
                    }
                    if (firstChar != '+') {
                        if (firstChar != '-') {
                            return null;
                        }
                        limit = Integer.MIN_VALUE;
                        isNegative = true;
                    } else {
                        isNegative = false;
                    }
                } else {
                    isNegative = false;
                    start = 0;
                }
                // -Integer.MAX_VALUE / 36, replaced by limit / 10 once reached
                int cutoff = -59652323;
                // Example: "48000" takes result through 0, -4, -48, -480, -4800, -48000, and the
                // sign flip at the end gives 48000.
                for (int i = start; i < slen; i++) {
                    int digit = Character.digit((int) prop.charAt(i), 10);
                    if (digit < 0) {
                        return null;
                    }
                    if (result < cutoff) {
                        if (cutoff != -59652323) {
                            return null;
                        }
                        cutoff = limit / 10;
                        if (result < cutoff) {
                            return null;
                        }
                    }
                    int multiplied = result * 10;
                    // Catches overflow on the last digit: for "2147483648", multiplied is
                    // -2147483640 and limit + digit is -2147483639, so null is returned.
                    if (multiplied < limit + digit) {
                        return null;
                    }
                    result = multiplied - digit;
                }
                if (isNegative) {
                    return result;
                }
                return -result;
            }
        }
        return null;
    }

    /**
     * Returns null below API 26, where active playback configurations can't be read.
     */
    public final Map getPlaybackState() {
        if (Build.VERSION.SDK_INT >= 26) {
            List<AudioPlaybackConfiguration> players = this.audioManager.getActivePlaybackConfigurations();
            // "active" and "count" come from every playback configuration the AudioManager
            // reports, without filtering by who owns it.
            boolean active = !players.isEmpty();
            int count = players.size();
            // "inCall" is true for every audio mode except the normal one.
            return MapUtils.mapOf(new NamedValue("active", active), new NamedValue("count", count), new NamedValue("inCall", audioManager.getMode() != AudioManager.MODE_NORMAL));
        } else {
            return null;
        }
    }
    @Override
    public final void onListen(EventSink eventSink) {
        this.sink = eventSink;
        // Each listen creates a new callback bound to this plugin; handler makes its events arrive
        // on the main thread.
        this.deviceCallback = new DeviceCallback(1, this);
        this.audioManager.registerAudioDeviceCallback(this.deviceCallback, this.handler);
    }

    @Override
    public final void onMethodCall(PlatformChannelHandler call, MethodResult result) {
        // Any exception from a handler below is sent back as an "audio_route" error with its
        // message, instead of escaping the channel.
        try {
            String check = (String) call.first;
            // The case values are the String hash codes of the method names, and equals confirms
            // the name; a hash match with another name breaks out to notImplemented.
            switch (check.hashCode()) {
                case -1269030655:
                    if (check.equals("getOutputSampleRate")) {
                        result.success(this.getOutputSampleRate());
                        return;
                    } else break;
                case -822027425:
                    if (check.equals("showOutputSwitcher")) {
                        Context context = this.context;
                        boolean ok;
                        try {
                            int version = Build.VERSION.SDK_INT;
                            // API 34 and up uses MediaRouter2's own switcher and reports its
                            // return value; API 30 to 33 sends a broadcast to the system UI dialog
                            // and reports true once it is sent, since sendBroadcast gives no
                            // result.
                            if (version >= 34) {
                                ok = MediaRouter2.getInstance(context).showSystemOutputSwitcher();
                            } else if (version >= 30) {
                                // The package name extra names this app as the app whose output
                                // the dialog should switch.
                                Intent intent = new Intent("com.android.systemui.action.LAUNCH_MEDIA_OUTPUT_DIALOG").setPackage("com.android.systemui").putExtra("package_name", context.getPackageName());
                                context.sendBroadcast(intent);
                                ok = true;
                            } else ok = false;
                        } catch (Exception e) {
                            ok = false;
                        }
                        result.success(ok);
                        return;
                    } else break;

                case -198463439:
                    if (check.equals("otherPlaybackActive")) {
                        result.success(this.getPlaybackState());
                        return;
                    } else break;

                case -69254308:
                    if (check.equals("getOutputs")) {
                        // The device list is read directly here, not through findOutputDevice, so
                        // every accepted output is returned, not only the chosen one.
                        Object[] deviceArray = this.audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
                        List devices = ArrayUtils.toList(deviceArray);

                        Collection outputDevices = new ArrayList();

                        // Only types that toRouteMap gives a specific label are listed; the earpiece
                        // and anything labelled "other" are left out, so getMediaRoute can return a
                        // device that this list never contains.
                        for (Object element : devices) {
                            AudioDeviceInfo audioDeviceInfo = (AudioDeviceInfo) element;
                            int type = audioDeviceInfo.getType();
                            boolean isOutput;
                            switch (type) {
                                case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                                    isOutput = true;
                                    break;
                                case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                                case AudioDeviceInfo.TYPE_LINE_ANALOG:
                                case AudioDeviceInfo.TYPE_LINE_DIGITAL:
                                    isOutput = true;
                                    break;
                                case AudioDeviceInfo.TYPE_USB_DEVICE:
                                case AudioDeviceInfo.TYPE_USB_ACCESSORY:
                                case AudioDeviceInfo.TYPE_USB_HEADSET:
                                    isOutput = true;
                                    break;
                                default:
                                    switch (type) {
                                        case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                                        case AudioDeviceInfo.TYPE_BLE_HEADSET:
                                        case AudioDeviceInfo.TYPE_BLE_SPEAKER:
                                        case AudioDeviceInfo.TYPE_BLE_BROADCAST:
                                            isOutput = true;
                                            break;
                                        default:
                                            switch (type) {
                                                case AudioDeviceInfo.TYPE_HDMI:
                                                case AudioDeviceInfo.TYPE_HDMI_ARC:
                                                case AudioDeviceInfo.TYPE_HDMI_EARC:
                                                    isOutput = true;
                                                    break;
                                                default:
                                                    isOutput = false;
                                            }
                                    }
                            }
                            if (isOutput) outputDevices.add(element);
                        }
                        List outputList = (List) outputDevices;
                        // The list is presized to the number of filtered devices, and each device
                        // goes through toRouteMap in the same order the AudioManager returned
                        // them.
                        Collection routes = new ArrayList(IterableUtils.sizeHint(outputList));
                        for (Object element : outputList) {
                            AudioDeviceInfo device = (AudioDeviceInfo) element;
                            routes.add(toRouteMap(device));
                        }

                        result.success(routes);
                        return;
                    }
                    break;
                case 1064551247:
                    if (call.first.equals("canShowOutputSwitcher")) {
                        boolean canShow = true;
                        int version = Build.VERSION.SDK_INT;
                        // The result is false only below API 30, the same level below which
                        // showOutputSwitcher returns false without trying.
                        if (version < 30 && Build.VERSION.SDK_INT < 34) {
                            canShow = false;
                        }
                        result.success(canShow);
                        return;
                    }
                    break;
                case 1629968571:
                    if (call.first.equals("getMediaRoute")) {
                        // Uses the same selection as notifyRoute, so a polled route matches the
                        // one pushed on device changes.
                        AudioDeviceInfo audioDeviceInfo = this.findOutputDevice();
                        if (audioDeviceInfo == null) {
                            result.success(null);
                        } else {
                            result.success(this.toRouteMap(audioDeviceInfo));
                        }
                        return;
                    }
                    break;
            }
            // Reached both for unknown method names and for names whose hash matched a case but
            // whose equals check failed.
            result.notImplemented();
        } catch (Exception exception) {
            result.error("audio_route", exception.getMessage(), null);
        }
    }

    @Override
    public final void onCancel() {
        // With no active callback (cancel without listen) only the fields are cleared.
        DeviceCallback deviceCallback = this.deviceCallback;
        if (deviceCallback != null) {
            audioManager.unregisterAudioDeviceCallback(deviceCallback);
        }
        this.deviceCallback = null;
        // Clearing sink stops notifyRoute from sending after the listener has gone.
        this.sink = null;
    }

    // Device-type tests of findOutputDevice's preference order, with the type sets toRouteMap labels.
    public final boolean isUsb(int type) {
        return type == AudioDeviceInfo.TYPE_USB_DEVICE || type == AudioDeviceInfo.TYPE_USB_ACCESSORY
                || type == AudioDeviceInfo.TYPE_USB_HEADSET;
    }

    public final boolean isWired(int type) {
        // Covers the constant range from wired headset through digital line, the same four types
        // that toRouteMap labels "wired".
        return type >= AudioDeviceInfo.TYPE_WIRED_HEADSET && type <= AudioDeviceInfo.TYPE_LINE_DIGITAL;
    }

    public final boolean isBluetooth(int type) {
        return type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || type == AudioDeviceInfo.TYPE_BLE_HEADSET
                || type == AudioDeviceInfo.TYPE_BLE_SPEAKER || type == AudioDeviceInfo.TYPE_BLE_BROADCAST;
    }

    public final boolean isSpeaker(int type) {
        // Includes the earpiece, so findOutputDevice can return it when nothing else matches, even
        // though getOutputs never lists it.
        return type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE || type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;
    }
}
