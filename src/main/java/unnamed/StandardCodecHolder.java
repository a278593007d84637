/*
 * Turns values, method calls and reply envelopes into direct byte buffers and back. Writing goes
 * through writeValue into a growable Out stream, which toBuffer copies into a direct buffer.
 * Reading goes through readValue on a buffer that prepared switches to little-endian. Lists and
 * maps recurse through these same two methods, so nesting follows the call stack. Method calls are
 * the method name then the arguments, and envelopes start with a flag byte, 0 for success and 1
 * for error.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Flutter's standard message codec and standard method codec in one: little-endian, a type byte
 * before each value, sizes in one byte below 254 (254: two more bytes, 255: four more), and typed
 * arrays and doubles aligned to their element size.
 */
public final class StandardCodecHolder implements MethodCodec, MessageCoder {
    /**
     * One shared instance serves every caller; the class has no instance fields, so nothing
     * carries over between calls.
     */
    public static final StandardCodecHolder instance = new StandardCodecHolder();

    /**
     * Type bytes written before each value; 5 is not assigned, so reading a 5 reaches the
     * corrupted-message error.
     */
    private static final int NULL = 0, TRUE = 1, FALSE = 2, INT = 3, LONG = 4, DOUBLE = 6, STRING = 7,
            BYTES = 8, INTS = 9, LONGS = 10, DOUBLES = 11, LIST = 12, MAP = 13;

    /**
     * Pads by its own count, so alignment is measured from the start of the message being written.
     */
    private static final class Out extends ByteArrayOutputStream {
        void writeInt(int v) {
            // write keeps only the low 8 bits of its argument, so shifts of 0, 8, 16 and 24 emit
            // the four bytes low byte first.
            for (int i = 0; i < 4; i++) write(v >>> (8 * i));
        }

        void writeLong(long v) {
            for (int i = 0; i < 8; i++) write((int) (v >>> (8 * i)));
        }

        /**
         * Pads with zero bytes until count is a multiple of n; for example, count 5 with n 8 adds
         * three zeros.
         */
        void align(int n) {
            while (count % n != 0) write(0);
        }

        ByteBuffer toBuffer() {
            // Sized to count rather than the backing array, because buf can be longer than what
            // was written.
            ByteBuffer buffer = ByteBuffer.allocateDirect(count);
            buffer.put(buf, 0, count);
            return buffer;
        }
    }

    /**
     * For example, 10 is the single byte 10; 300 is 254, then 44 and 1 (300 = 1*256 + 44); 70000
     * is 255 then four little-endian bytes.
     */
    private static void writeSize(Out out, int size) {
        if (size < 254) {
            out.write(size);
        } else if (size <= 0xffff) {
            out.write(254);
            out.write(size);
            out.write(size >>> 8);
        } else {
            out.write(255);
            out.writeInt(size);
        }
    }

    /**
     * Takes the first matching branch, so Short and Byte widen to a 4-byte INT and Float widens to
     * DOUBLE; decoding gives back Integer and Double.
     */
    private static void writeValue(Out out, Object value) {
        if (value == null) {
            out.write(NULL);
        } else if (value instanceof Boolean) {
            out.write((Boolean) value ? TRUE : FALSE);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            out.write(INT);
            out.writeInt(((Number) value).intValue());
        } else if (value instanceof Long) {
            out.write(LONG);
            out.writeLong((Long) value);
        } else if (value instanceof Float || value instanceof Double) {
            out.write(DOUBLE);
            // The padding goes after the type byte and before the 8 value bytes; readValue skips
            // the same padding with align.
            out.align(8);
            out.writeLong(Double.doubleToLongBits(((Number) value).doubleValue()));
        } else if (value instanceof CharSequence) {
            out.write(STRING);
            // The size is the UTF-8 byte count, not the char count; "é" is 1 char but 2 bytes.
            byte[] bytes = value.toString().getBytes(StandardCharsets.UTF_8);
            writeSize(out, bytes.length);
            out.write(bytes, 0, bytes.length);
        } else if (value instanceof byte[]) {
            out.write(BYTES);
            byte[] bytes = (byte[]) value;
            writeSize(out, bytes.length);
            out.write(bytes, 0, bytes.length);
        } else if (value instanceof int[]) {
            out.write(INTS);
            int[] ints = (int[]) value;
            writeSize(out, ints.length);
            // The size is written before the padding, so the element count itself is never
            // aligned.
            out.align(4);
            for (int v : ints) out.writeInt(v);
        } else if (value instanceof long[]) {
            out.write(LONGS);
            long[] longs = (long[]) value;
            writeSize(out, longs.length);
            out.align(8);
            for (long v : longs) out.writeLong(v);
        } else if (value instanceof double[]) {
            out.write(DOUBLES);
            double[] doubles = (double[]) value;
            writeSize(out, doubles.length);
            out.align(8);
            for (double v : doubles) out.writeLong(Double.doubleToLongBits(v));
        } else if (value instanceof List) {
            out.write(LIST);
            List<?> list = (List<?>) value;
            writeSize(out, list.size());
            for (Object item : list) writeValue(out, item);
        } else if (value instanceof Map) {
            out.write(MAP);
            Map<?, ?> map = (Map<?, ?>) value;
            writeSize(out, map.size());
            // Entries go out in the map's iteration order, but decoding rebuilds them in a
            // HashMap, so that order is not kept.
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                writeValue(out, entry.getKey());
                writeValue(out, entry.getValue());
            }
        } else {
            // Any other type, such as a Set, is rejected; value is non-null here because null was
            // handled first.
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
        }
    }

    /**
     * Mirrors writeSize; getChar reads two bytes as an unsigned 16-bit value, so 254-prefixed
     * sizes up to 65535 come back positive.
     */
    private static int readSize(ByteBuffer in) {
        int size = in.get() & 0xff;
        if (size == 254) return in.getChar();
        if (size == 255) return in.getInt();
        return size;
    }

    private static void align(ByteBuffer in, int n) {
        // Moves to the next multiple of n; for example, position 13 with n 8 skips 3 bytes to
        // reach 16.
        int mod = in.position() % n;
        if (mod != 0) in.position(in.position() + n - mod);
    }

    private static Object readValue(ByteBuffer in) {
        // get returns a signed byte, so a type byte above 127 is negative and reaches the default
        // error.
        int type = in.get();
        switch (type) {
            case NULL:
                return null;
            case TRUE:
                return true;
            case FALSE:
                return false;
            case INT:
                return in.getInt();
            case LONG:
                return in.getLong();
            case DOUBLE:
                align(in, 8);
                return in.getDouble();
            case STRING:
            case BYTES: {
                // STRING and BYTES share one layout; only the returned type differs.
                byte[] bytes = new byte[readSize(in)];
                in.get(bytes);
                return type == STRING ? new String(bytes, StandardCharsets.UTF_8) : bytes;
            }
            case INTS: {
                int[] ints = new int[readSize(in)];
                align(in, 4);
                // The view buffer reads from the current position without moving it, so the
                // position is advanced by hand; the view keeps the little-endian order set by
                // prepared.
                in.asIntBuffer().get(ints);
                in.position(in.position() + 4 * ints.length);
                return ints;
            }
            case LONGS: {
                long[] longs = new long[readSize(in)];
                align(in, 8);
                in.asLongBuffer().get(longs);
                in.position(in.position() + 8 * longs.length);
                return longs;
            }
            case DOUBLES: {
                double[] doubles = new double[readSize(in)];
                align(in, 8);
                in.asDoubleBuffer().get(doubles);
                in.position(in.position() + 8 * doubles.length);
                return doubles;
            }
            case LIST: {
                int size = readSize(in);
                List<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) list.add(readValue(in));
                return list;
            }
            case MAP: {
                int size = readSize(in);
                // With a duplicate key the later value wins, so the map can hold fewer entries
                // than the written size.
                Map<Object, Object> map = new HashMap<>();
                // Java evaluates arguments left to right, so each key is read before its value.
                for (int i = 0; i < size; i++) map.put(readValue(in), readValue(in));
                return map;
            }
            default:
                throw new IllegalArgumentException("Message corrupted");
        }
    }

    private static ByteBuffer prepared(ByteBuffer message) {
        // Sets the order on the caller's buffer itself, not on a copy, and reading starts from its
        // current position.
        message.order(ByteOrder.LITTLE_ENDIAN);
        return message;
    }

    @Override
    public ByteBuffer encode(Object message) {
        // null stays null rather than becoming a one-byte NULL message; decode does the same in
        // reverse.
        if (message == null) return null;
        Out out = new Out();
        writeValue(out, message);
        return out.toBuffer();
    }

    @Override
    public Object decode(ByteBuffer message) {
        if (message == null) return null;
        ByteBuffer in = prepared(message);
        Object value = readValue(in);
        // Leftover bytes after one complete value mean the buffer is not a single encoded value.
        if (in.hasRemaining()) throw new IllegalArgumentException("Message corrupted");
        return value;
    }

    @Override
    public ByteBuffer encodeMethodCall(PlatformChannelHandler call) {
        Out out = new Out();
        // Writes first then second, matching decodeMethodCall, which reads the method and then the
        // arguments.
        writeValue(out, call.first);
        writeValue(out, call.second);
        return out.toBuffer();
    }

    @Override
    public PlatformChannelHandler decodeMethodCall(ByteBuffer message) {
        ByteBuffer in = prepared(message);
        Object method = readValue(in);
        Object arguments = readValue(in);
        // Accepts only a String method name with no leftover bytes; any other shape throws.
        if (method instanceof String && !in.hasRemaining()) {
            return new PlatformChannelHandler(method, arguments, 0, false);
        }
        throw new IllegalArgumentException("Method call corrupted");
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        Out out = new Out();
        // Flag byte 0 marks success; decodeEnvelope reads this byte first.
        out.write(0);
        writeValue(out, result);
        return out.toBuffer();
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        Out out = new Out();
        out.write(1);
        writeValue(out, code);
        writeValue(out, message);
        writeValue(out, details);
        return out.toBuffer();
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String message, String stackTrace) {
        Out out = new Out();
        out.write(1);
        writeValue(out, "error");
        writeValue(out, message);
        writeValue(out, null);
        writeValue(out, stackTrace);
        return out.toBuffer();
    }

    @Override
    public Object decodeEnvelope(ByteBuffer envelope) {
        ByteBuffer in = prepared(envelope);
        // Only 0 and 1 are handled; any other flag falls through to the corrupted-envelope error.
        int flag = in.get();
        if (flag == 0) {
            Object result = readValue(in);
            if (!in.hasRemaining()) return result;
        } else if (flag == 1) {
            Object code = readValue(in);
            Object message = readValue(in);
            // The details are read only to move past them; they do not appear in the thrown
            // exception.
            readValue(in);
            // An optional fourth value, such as the stack trace from the two-argument error
            // envelope, is skipped the same way.
            if (in.hasRemaining()) readValue(in);
            // A well-formed error envelope becomes an exception reading "code: message"; a null
            // message prints as "null".
            if (code instanceof String && (message == null || message instanceof String) && !in.hasRemaining()) {
                throw new IllegalStateException(code + ": " + message);
            }
        }
        // Reached for an unknown flag, bytes left after a success result, or an error envelope
        // whose code or message has the wrong type.
        throw new IllegalArgumentException("Envelope corrupted");
    }
}
