/*
 * Runs one of UsbSpikePlugin's native USB operations, chosen by kind, and returns the value that
 * answers the method call. Close and stop return resultFromError with an empty string. The
 * descriptor and rates kinds parse the native text as JSON only when it starts with '{'.
 */
package unnamed;

import app.alvivan.usb.UsbNative;

import org.json.JSONObject;

/**
 * UsbSpikePlugin's executor tasks: 0 close, 1 stop, 3 dumpDescriptors, 4 getRates; a native error
 * string instead of JSON answers an ok=false map.
 */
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
            case 3: {
                String json = UsbNative.instance.descriptorJson();
                // Only a leading '{' counts as JSON; "{}" is parsed, while an empty string goes to
                // resultFromError.
                if (!json.startsWith("{")) return UsbEngine.resultFromError(json);
                // Makes a second native call, descriptorText, only after the JSON check has
                // passed.
                return MapUtils.mapOf(new NamedValue("text", UsbNative.instance.descriptorText()),
                        new NamedValue("json", UsbSpikePlugin.jsonObjectToMap(new JSONObject(json))));
            }
            // Any kind other than 0, 1 and 3, including 2, runs this rates branch.
            default: {
                String json = UsbNative.instance.ratesJson();
                return json.startsWith("{") ? UsbSpikePlugin.jsonObjectToMap(new JSONObject(json)) : UsbEngine.resultFromError(json);
            }
        }
    }
}
