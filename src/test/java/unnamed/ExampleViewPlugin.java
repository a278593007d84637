package unnamed;

import android.content.Context;
import android.widget.TextView;

/**
 * A plugin as an app would write one, for the start's `plugin unnamed.ExampleViewPlugin`: registers
 * the platform-view factory "example/label", whose views are TextViews showing their id.
 */
public final class ExampleViewPlugin implements Plugin {
    @Override
    public void onAttachedToEngine(Context context, BinaryMessenger messenger) {
        PlatformViewsCallHandler views = (PlatformViewsCallHandler)
                ((PlatformChannelHandler) ((Bridge) messenger).handlers.get("flutter/platform_views")).first;
        ((CompositionViewController) views.delegate.second).viewRegistry.factories.put("example/label", (c, id, args) -> {
            TextView view = new TextView(c);
            view.setText("view " + id);
            return view;
        });
    }
}
