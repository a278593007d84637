/*
 * Takes one encoded message, plus a callback for its answer.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface BinaryMessageReceiver {
    void onMessage(ByteBuffer message, BinaryReplyCallback reply);
}
