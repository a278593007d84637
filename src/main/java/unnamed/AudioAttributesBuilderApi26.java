/*
 * Builds audio attributes on the framework AudioAttributes.Builder that the base class keeps in
 * its builder field. The result is wrapped in AudioAttributesImplApi26.
 */
package unnamed;

import android.media.AudioAttributes;

import androidx.media.AudioAttributesImpl;
import androidx.media.AudioAttributesImplApi26;

public final class AudioAttributesBuilderApi26 extends AudioAttributesBuilderBase {

    public AudioAttributesBuilderApi26(int usage) {
        super(usage);
    }

    @Override
    public final AudioAttributesBuilderBase setUsage(int usage) {
        ((AudioAttributes.Builder) this.builder).setUsage(usage);
        return this;
    }

    @Override
    public final AudioAttributesImpl build() {
        return new AudioAttributesImplApi26(((AudioAttributes.Builder) this.builder).build(), 0);
    }

    /**
     * This does exactly what setUsage does, so either override has the same effect.
     */
    @Override
    public final AudioAttributesBuilderBase setUsageDirect(int usage) {
        ((AudioAttributes.Builder) this.builder).setUsage(usage);
        return this;
    }
}
