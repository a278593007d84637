package unnamed;

import java.nio.ByteBuffer;

/** Carries encoded messages between this side and the Dart side, one handler per channel name. */
public interface BinaryMessenger {
    void send(String channel, ByteBuffer message);

    void send(String channel, ByteBuffer message, BinaryReplyCallback callback);

    void setMessageHandler(String channel, BinaryMessageReceiver handler);
}
