package unnamed;

import app.alvivan.usb.UsbNative;

import org.json.JSONObject;

/** UsbSpikePlugin's executor tasks: 0 close, 1 stop, 3 dumpDescriptors, 4 getRates. */
public final class UsbPluginTask implements Task {
    public final UsbSpikePlugin plugin;
    public final int kind;

    public UsbPluginTask(UsbSpikePlugin plugin, int kind) {
        this.plugin = plugin;
        this.kind = kind;
    }

    @Override
    public final Object call() throws Exception {
        switch (kind) {
            case 0:
                plugin.close();
                return UsbEngine.resultFromError("");
            case 1:
                UsbNative.instance.stop();
                return UsbEngine.resultFromError("");
            case 3:
                return MapUtils.mapOf(new NamedValue("text", UsbNative.instance.descriptorText()),
                        new NamedValue("json", UsbSpikePlugin.jsonObjectToMap(new JSONObject(UsbNative.instance.descriptorJson()))));
            default:
                return UsbSpikePlugin.jsonObjectToMap(new JSONObject(UsbNative.instance.ratesJson()));
        }
    }
}
