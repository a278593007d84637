/*
 * Takes the encoded answer to one message; Bridge passes null.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface BinaryReplyCallback {
    void reply(ByteBuffer reply);
}
