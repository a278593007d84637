package unnamed;

import android.content.Context;

/** SHELL: the app's plugin (the app issue writes it). */
public final class VolumeKeyPlugin implements Plugin {
    public Object engine;

    @Override
    public void onAttachedToEngine(Context context, BinaryMessenger messenger) {
    }
}
