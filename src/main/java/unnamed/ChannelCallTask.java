/*
 * Runs the USB open call. Any running streamer is called and the previous session closed, and then
 * the named device is looked up, its permission checked and the device opened. Every audio
 * interface not yet held is claimed and recorded in the plugin's shared id set. Only after the
 * native side accepts the descriptors is a detach receiver registered, at most once per plugin.
 * The answer then lists the device's details and claimed interfaces.
 */
package unnamed;

import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.os.Build;

import app.alvivan.usb.UsbNative;

/**
 * UsbSpikePlugin's "open" (kind 1): takes the device from the engine, claims its audio
 * interfaces, opens the native side and watches for the detach; failures answer ok=false maps.
 */
public final class ChannelCallTask implements Task {
    public final int kind;
    public final UsbSpikePlugin plugin;
    public final PlatformChannelHandler call;

    public ChannelCallTask(int kind, UsbSpikePlugin plugin, PlatformChannelHandler call) {
        this.kind = kind;
        this.plugin = plugin;
        this.call = call;
    }

    private static Object failure(String code, String error) {
        return MapUtils.mapOf(new NamedValue("ok", false), new NamedValue("code", code), new NamedValue("error", error));
    }

    @Override
    public final Object call() throws Exception {
        if (plugin.streamer != null) plugin.streamer.call();
        plugin.close();
        UsbDevice device = plugin.findDevice((String) call.getValue("name"));
        // Failures come back as maps rather than exceptions, for example {ok: false, code:
        // "nodevice", error: "No USB audio device found"}.
        if (device == null) return failure("nodevice", "No USB audio device found");
        // Permission is not requested here; it must already be granted, otherwise the code is
        // "permission".
        if (!plugin.usbManager.hasPermission(device)) return failure("permission", "No USB permission yet");
        UsbDeviceConnection connection = plugin.usbManager.openDevice(device);
        if (connection == null) return failure("device", "UsbManager.openDevice returned null");
        // Only audio-class interfaces not already in the set are claimed, with force true so a
        // kernel driver can be disconnected; an interface whose claim fails is skipped.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface itf = device.getInterface(i);
            if (itf.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO && !plugin.claimedInterfaceIds.contains(itf.getId())
                    && connection.claimInterface(itf, true)) {
                plugin.claimedInterfaceIds.add(itf.getId());
            }
        }
        // With no audio interface claimed, the connection is closed before failing so it is not
        // left open.
        if (plugin.claimedInterfaceIds.isEmpty()) {
            connection.close();
            return failure("device", "Could not claim any audio interface");
        }
        // Stored before the native open, so the plugin.close on its failure sees this device and
        // connection.
        plugin.device = device;
        plugin.connection = connection;
        String error = UsbNative.instance.open(connection.getFileDescriptor(), connection.getRawDescriptors());
        // An empty string from the native side means success; any other text becomes the answer
        // through UsbEngine.resultFromError.
        if (error.length() > 0) {
            plugin.close();
            return UsbEngine.resultFromError(error);
        }
        // Registered only once per plugin; later opens reuse the receiver already there.
        if (plugin.detachReceiver == null) {
            plugin.detachReceiver = new UsbAttachReceiver(plugin, 2);
            IntentFilter filter = new IntentFilter("android.hardware.usb.action.USB_DEVICE_DETACHED");
            if (Build.VERSION.SDK_INT >= 33) {
                ReceiverCompat.registerReceiver(plugin.context, plugin.detachReceiver, filter);
            } else {
                plugin.context.registerReceiver(plugin.detachReceiver, filter);
            }
        }
        // The interface ids are copied into a new list, so the answer does not change with the
        // plugin's set.
        return MapUtils.mapOf(new NamedValue("ok", true), new NamedValue("name", device.getDeviceName()),
                new NamedValue("vendorId", device.getVendorId()), new NamedValue("productId", device.getProductId()),
                new NamedValue("product", device.getProductName()),
                new NamedValue("interfaces", new java.util.ArrayList<>(plugin.claimedInterfaceIds)));
    }
}
