package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.Window;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Merged engine channel handlers; kind picks the role. 16 flutter/localization (target: the
 * channel, whose second is the Context); 27 flutter/platform (target: the kind-26 wrapper once the
 * platform plugin exists); 26 that wrapper, which applies SystemChrome to the plugin's activity
 * (target: the kind-19 plugin, whose first is the HostController); 9 holds the keyboard manager.
 */
public final class ChannelCallback implements CallHandler {
    /** The content is laid out behind both bars. */
    private static final int LAYOUT = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
    public final int kind;
    public Object target;

    public ChannelCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onMethodCall(PlatformChannelHandler call, MethodResult result) {
        String method = (String) call.first;
        if (kind == 16) {
            if (!"Localization.getStringResource".equals(method)) {
                result.notImplemented();
                return;
            }
            try {
                JSONObject arguments = (JSONObject) call.second;
                result.success(getStringResource((Context) ((PlatformChannelHandler) target).second,
                        arguments.getString("key"), arguments.has("locale") ? arguments.getString("locale") : null));
            } catch (Exception e) {
                result.error("error", e.getMessage(), null);
            }
            return;
        }
        if (kind != 27) {
            // Kinds 9 and 26 only hold their target; they answer no channel.
            result.notImplemented();
            return;
        }
        ChannelCallback chrome = (ChannelCallback) target;
        PlatformChannelHandler plugin = (PlatformChannelHandler) chrome.target;
        try {
            switch (method) {
                case "SystemChrome.setPreferredOrientations":
                    chrome.activity().setRequestedOrientation(
                            PlatformChannelHandler.decodeOrientations(plugin, (JSONArray) call.second));
                    break;
                case "SystemChrome.setEnabledSystemUIOverlays":
                    chrome.showOverlays(PlatformChannelHandler.decodeSystemUiOverlays(plugin, (JSONArray) call.second));
                    break;
                case "SystemChrome.setEnabledSystemUIMode":
                    chrome.showMode(PlatformChannelHandler.decodeSystemUiMode(plugin, (String) call.second));
                    break;
                case "SystemChrome.setSystemUIOverlayStyle":
                    chrome.setStyle(PlatformChannelHandler.decodeSystemChromeStyle(plugin, (JSONObject) call.second));
                    break;
                default:
                    result.notImplemented();
                    return;
            }
        } catch (Exception e) {
            // An unknown name (failNoSuchName) or a bad JSON value.
            result.error("error", e.getMessage(), null);
            return;
        }
        result.success(null);
    }

    /** The app's string resource of that name, in the locale if one is given; null if there is none. */
    private static String getStringResource(Context context, String key, String locale) {
        Context local = context;
        if (locale != null) {
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(Locale.forLanguageTag(locale.replace('_', '-')));
            local = context.createConfigurationContext(config);
        }
        int id = local.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? null : local.getResources().getString(id);
    }

    private Activity activity() {
        return ((HostController) ((PlatformChannelHandler) target).first).activity;
    }

    /** Kind 26: the overlays listed stay visible; none listed hides both, sticky. */
    private void showOverlays(List<SystemUiOverlay> overlays) {
        int flags = LAYOUT | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (overlays.isEmpty()) flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        for (SystemUiOverlay overlay : overlays) {
            flags &= overlay == SystemUiOverlay.TOP_OVERLAYS ? ~View.SYSTEM_UI_FLAG_FULLSCREEN
                    : ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        setVisibility(flags);
    }

    /** Kind 26: 1 leanBack, 2 immersive, 3 immersiveSticky, 4 edgeToEdge. */
    private void showMode(int mode) {
        int flags = mode == 4 ? LAYOUT : LAYOUT | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (mode == 2) flags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        if (mode == 3) flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        setVisibility(flags);
    }

    private void setVisibility(int flags) {
        View decor = activity().getWindow().getDecorView();
        // The light-bar bits belong to the overlay style and stay as it set them.
        int light = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        decor.setSystemUiVisibility(flags | (decor.getSystemUiVisibility() & light));
    }

    /** Kind 26: applies the keys the framework gave; absent ones (null, brightness 0) change nothing. */
    private void setStyle(SystemChromeStyle style) {
        Window window = activity().getWindow();
        View decor = window.getDecorView();
        // Brightness 2 (dark icons) asks for a light bar, 1 (light icons) for a dark one.
        if (style.statusBarIconBrightness != 0) {
            int flags = decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(style.statusBarIconBrightness == 2 ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags);
        }
        if (style.statusBarColor != null) window.setStatusBarColor(style.statusBarColor);
        if (style.statusBarContrastEnforced != null && Build.VERSION.SDK_INT >= 29) {
            window.setStatusBarContrastEnforced(style.statusBarContrastEnforced);
        }
        if (Build.VERSION.SDK_INT >= 26 && style.navigationBarIconBrightness != 0) {
            new WindowBarsController(window).setLightNavigationBars(style.navigationBarIconBrightness == 2);
        }
        if (style.navigationBarColor != null) window.setNavigationBarColor(style.navigationBarColor);
        if (style.navigationBarDividerColor != null && Build.VERSION.SDK_INT >= 28) {
            window.setNavigationBarDividerColor(style.navigationBarDividerColor);
        }
        if (style.navigationBarContrastEnforced != null && Build.VERSION.SDK_INT >= 29) {
            window.setNavigationBarContrastEnforced(style.navigationBarContrastEnforced);
        }
    }
}
