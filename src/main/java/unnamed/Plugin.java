package unnamed;

import android.content.Context;

/** What the engine's plugin registry holds; attached once, when the engine starts. */
public interface Plugin {
    void onAttachedToEngine(Context context, BinaryMessenger messenger);
}
