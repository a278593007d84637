package unnamed;

import android.media.AudioAttributes;

import androidx.media.AudioAttributesImpl;

/** Builds audio attributes on a platform builder that starts with the given usage. */
public abstract class AudioAttributesBuilderBase {
    public final AudioAttributes.Builder builder;

    public AudioAttributesBuilderBase(final int usage) {
        this.builder = new AudioAttributes.Builder().setUsage(usage);
    }

    public abstract AudioAttributesBuilderBase setUsage(int usage);

    public abstract AudioAttributesBuilderBase setUsageDirect(int usage);

    public abstract AudioAttributesImpl build();
}
