// Stand-in for androidx.media.AudioAttributesImpl, which is not served from Maven Central.
package androidx.media;

/** Audio attributes as one SDK level represents them. */
public interface AudioAttributesImpl {
    Object getAudioAttributes();
}
