/*
 * Converts between Java strings and UTF-8 bytes in ByteBuffers, mapping null to null in both
 * directions; the MessageCoder methods delegate to the static helpers.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class StringCodec implements MessageCoder {
  public static final Charset utf8 = Charset.forName("UTF8");
  public static final StringCodec instance = new StringCodec();

  public static String decodeString(ByteBuffer byteBuffer) {
    if (byteBuffer == null) {
      return null;
    }
    int remaining = byteBuffer.remaining();
    int arrayOffset = 0;
    byte[] array;
    // Array-backed buffers are decoded straight from the backing array starting at arrayOffset,
    // leaving the position untouched; other buffers are copied out, which advances their position
    // to the limit.
    if (byteBuffer.hasArray()) {
      array = byteBuffer.array();
      arrayOffset = byteBuffer.arrayOffset();
    } else {
      array = new byte[remaining];
      byteBuffer.get(array);
    }
    return new String(array, arrayOffset, remaining, utf8);
  }

  public static ByteBuffer encodeString(String s) {
    if (s == null) {
      return null;
    }

    byte[] bytes = s.getBytes(utf8);
    // The direct buffer is sized to the exact UTF-8 byte count, so for example "é" takes 2 bytes.
    ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
    buffer.put(bytes);
    return buffer;
  }

  @Override
  public final Object decode(ByteBuffer byteBuffer) {
    return decodeString(byteBuffer);
  }

  @Override
  public final ByteBuffer encode(Object obj) {
    return encodeString((String) obj);
  }
}
