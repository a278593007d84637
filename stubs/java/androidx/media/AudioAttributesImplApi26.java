// Stand-in for androidx.media.AudioAttributesImplApi26, which is not served from Maven Central.
package androidx.media;

import android.media.AudioAttributes;

/** Wraps platform AudioAttributes and the legacy stream type. */
public class AudioAttributesImplApi26 implements AudioAttributesImpl {
    public final AudioAttributes audioAttributes;
    public final int legacyStreamType;

    public AudioAttributesImplApi26(AudioAttributes audioAttributes, int legacyStreamType) {
        this.audioAttributes = audioAttributes;
        this.legacyStreamType = legacyStreamType;
    }

    @Override
    public Object getAudioAttributes() {
        return audioAttributes;
    }
}
