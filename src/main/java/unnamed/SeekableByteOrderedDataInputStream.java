/*
 * Adds absolute seeking to ByteOrderedDataInputStream by marking the stream start with an
 * unlimited read limit. A backward seek resets to that mark and skips from zero, while a forward
 * seek skips only the difference.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class SeekableByteOrderedDataInputStream extends ByteOrderedDataInputStream {
    public SeekableByteOrderedDataInputStream(final InputStream in) {
        super(in);
        // Backward seeks depend on reset, so a stream without mark support is rejected here.
        if (!(in.markSupported())) {
            ErrorLog.fail("Cannot create SeekableByteOrderedDataInputStream with stream that does not support mark/reset");
            throw null;
        }
        this.stream.mark(Integer.MAX_VALUE);
    }

    public SeekableByteOrderedDataInputStream(final byte[] bytes) {
        super(bytes);
        this.stream.mark(Integer.MAX_VALUE);
    }

    public final void seek(final long offset) throws IOException {
        long n = offset;

        // From position 100, seek(40) resets and skips 40, while seek(150) skips 50.
        if (this.position > n) {
            this.position = 0;
            this.stream.reset();
        } else {
            n -= this.position;
        }
        this.skipForward((int) n);
    }
}
