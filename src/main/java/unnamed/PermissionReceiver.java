/*
 * Reads the grant flag from one USB permission broadcast, then removes itself before it replies.
 * The reply goes once to the method call that was waiting. The kind field chooses which host class
 * holds the reference to this receiver.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

/**
 * The answer to one USB permission request (kind 0 UsbEngine, 1 UsbSpikePlugin): answers
 * {granted} from the broadcast and unregisters itself.
 */
public final class PermissionReceiver extends BroadcastReceiver {
    public final Object host;
    public final UsbDevice device;
    public final MethodResult result;
    public final int kind;

    public PermissionReceiver(Object host, UsbDevice device, MethodResult result, int kind) {
        this.host = host;
        this.device = device;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A broadcast that lacks the extra counts as denied.
        boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
        // Anything that unregistering throws is swallowed, so the reply below is still sent.
        try {
            context.unregisterReceiver(this);
        } catch (Throwable ignored) {
        }
        // Every kind other than 0 is taken to be a UsbSpikePlugin host.
        if (kind == 0) {
            UsbEngine engine = (UsbEngine) host;
            // The reference is cleared only while the host still points at this receiver, so a
            // receiver for a newer request stays in place.
            if (engine.permissionReceiver == this) engine.permissionReceiver = null;
        } else {
            UsbSpikePlugin spike = (UsbSpikePlugin) host;
            if (spike.permissionReceiver == this) spike.permissionReceiver = null;
        }
        Log.i("AlvivanUsb", "permission for " + device.getDeviceName() + ": " + granted);
        // The call is answered with a one-entry map, for example {"granted": false} when the extra
        // was missing.
        result.success(MapUtils.mapOf(new NamedValue("granted", granted)));
    }
}
