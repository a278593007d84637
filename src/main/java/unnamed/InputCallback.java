package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;
import java.util.List;

/**
 * Merged engine channel handlers; kind picks the role. 19 flutter/textinput (listener: the kind-23
 * text input plugin, first its InputMethodManager, second its view); 7 flutter/processtext (target:
 * the kind-22 plugin, whose first is the PackageManager); 15 a font request's callback (target: the
 * TypefaceApplier the loaded typeface goes to).
 */
public final class InputCallback implements CallHandler {
    public final int kind;
    public final Object target;
    public Object listener;

    public InputCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onMethodCall(PlatformChannelHandler call, MethodResult result) {
        String method = (String) call.first;
        if (kind == 7) {
            if ("ProcessText.queryTextActions".equals(method)) {
                result.success(queryTextActions((PackageManager) ((PlatformChannelHandler) target).first));
            } else {
                result.notImplemented();
            }
            return;
        }
        PlatformChannelHandler plugin = (PlatformChannelHandler) listener;
        InputMethodManager manager = (InputMethodManager) plugin.first;
        View view = (View) plugin.second;
        if ("TextInput.show".equals(method)) {
            view.requestFocus();
            manager.showSoftInput(view, 0);
        } else if ("TextInput.hide".equals(method)) {
            manager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        } else {
            result.notImplemented();
            return;
        }
        result.success(null);
    }

    /** {activity name: label} of the activities that process plain text. */
    private static HashMap<String, String> queryTextActions(PackageManager packageManager) {
        Intent intent = new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain");
        List<ResolveInfo> infos = Build.VERSION.SDK_INT >= 33
                ? packageManager.queryIntentActivities(intent, Api33Helper.resolveInfoFlags())
                : packageManager.queryIntentActivities(intent, 0);
        HashMap<String, String> actions = new HashMap<>();
        for (ResolveInfo info : infos) {
            actions.put(info.activityInfo.name, info.loadLabel(packageManager).toString());
        }
        return actions;
    }

    /** Kind 15: a loaded typeface goes to the TypefaceApplier. */
    public void onTypefaceRetrieved(Typeface typeface) {
        ((TypefaceApplier) target).applyTypeface(typeface);
    }

    /** Kind 15: a failed request is logged with its code; the applier keeps the view as it is. */
    public void onTypefaceRequestFailed(int resultCode) {
        Log.w("InputCallback", "Font request failed with code " + resultCode);
    }
}
