package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * USB attach and detach broadcasts: 0 engine attach (an "attached" event), 1 engine detach (the
 * open device closes the engine with a "detached" error event; others send a "detached" event),
 * 2 spike detach (closes the spike when its own device, or no named device, is unplugged).
 */
public final class UsbAttachReceiver extends BroadcastReceiver {
    public final Object host;
    public final int kind;

    public UsbAttachReceiver(Object host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (kind == 2) {
            UsbSpikePlugin spike = (UsbSpikePlugin) host;
            UsbDevice held = spike.device;
            if (device != null && held != null && !held.getDeviceName().equals(device.getDeviceName())) return;
            spike.executor.execute(spike::close);
            return;
        }
        if (device == null) return;
        UsbEngine engine = (UsbEngine) host;
        String name = device.getDeviceName();
        UsbDevice openDevice = engine.device;
        if (kind == 1 && openDevice != null && openDevice.getDeviceName().equals(name)) {
            engine.executor.execute(new EngineRunnable(engine, 2));
            engine.sendEvent(MapUtils.mapOf(new NamedValue("type", "error"),
                    new NamedValue("code", "detached"), new NamedValue("error", "USB device detached"),
                    new NamedValue("deviceId", name)));
            return;
        }
        engine.sendEvent(MapUtils.mapOf(new NamedValue("type", kind == 0 ? "attached" : "detached"),
                new NamedValue("deviceId", name), new NamedValue("vendorId", device.getVendorId()),
                new NamedValue("productId", device.getProductId()), new NamedValue("key", engine.deviceKey(device))));
    }
}
