package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Base64;
import java.util.List;

/** The shared preferences' list codec: a string list stored as the Base64 of its Java serialization. */
public final class ValueCodec {
    /** The list that text encodes, or null when text is no such encoding. */
    public List<?> decode(String text) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
            Object value = in.readObject();
            return value instanceof List ? (List<?>) value : null;
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            return null;
        }
    }
}
