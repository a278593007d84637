package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import app.alvivan.AppHolder;

import io.flutter.plugins.sharedpreferences.SharedPreferencesApiRegistrar;

/**
 * The activity that hosts the engine: creates the Bridge once, registers the plugins and hands key
 * events to the engine's keyboard responders.
 */
public class BridgeActivity extends Activity {
    public PermissionRequester permissionRequester;

    /** Every key event goes to each keyboard responder first; the system still gets it after. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Bridge bridge = AppHolder.bridge;
        if (bridge != null) {
            for (KeyResponder responder : (KeyResponder[]) bridge.keyboardManager.payload) {
                responder.handleEvent(event, handled -> Log.v("KeyboardManager", "handled: " + handled));
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bridge bridge = AppHolder.bridge;
        if (bridge == null || bridge.activity != this) {
            bridge = new Bridge(this);
            AppHolder.bridge = bridge;
        }
        bridge.registry.add(new VolumeKeyPlugin(), this, bridge);
        permissionRequester = new PermissionRequester();
        permissionRequester.activity = this;
        new CallChannel(bridge, "flutter.baseflow.com/permissions/methods").setHandler(
                new PlatformChannelHandler(this, new AppSettingsOpener(), permissionRequester, new ServiceChecker()));
        SharedPreferencesApiRegistrar.setUp(bridge, this);
    }
}
