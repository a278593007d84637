package unnamed;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/** Reads a stream while counting its position, the bytes consumed so far. */
public class ByteOrderedDataInputStream {
    public final InputStream stream;
    public int position;

    public ByteOrderedDataInputStream(final InputStream in) {
        this.stream = in;
    }

    public ByteOrderedDataInputStream(final byte[] bytes) {
        this(new ByteArrayInputStream(bytes));
    }

    /** Skips exactly n bytes; fails with EOFException when the stream ends first. */
    public final void skipForward(final int n) throws IOException {
        int skipped = 0;
        while (skipped < n) {
            final long step = stream.skip(n - skipped);
            if (step > 0) {
                skipped += (int) step;
            } else if (stream.read() >= 0) {
                skipped++;
            } else {
                throw new EOFException("Reached EOF while skipping " + n + " bytes.");
            }
        }
        position += skipped;
    }
}
