package unnamed;

import java.nio.ByteBuffer;

/** Encodes and decodes the messages of a basic message channel. */
public interface MessageCoder {
    ByteBuffer encode(Object message);

    Object decode(ByteBuffer message);
}
