/*
 * Exercises library classes on the plain JVM: HashArraySet against java.util.HashSet, seeking in
 * SeekableByteOrderedDataInputStream, WindowLayoutProvider, the StringCodec round trip, and the
 * equality and message rules of small value classes.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

/** The library fragments that need no Android. */
public class LibraryFragmentsTest {
    @Test
    public void hashArraySetGrowsShrinksAndEqualsAHashSet() {
        HashArraySet set = new HashArraySet();
        HashSet<Object> expected = new HashSet<>();
        // i * 7 % 20 for i from 19 down to 0 visits each of 0 to 19 once, since 7 and 20 share no
        // factor, so every add is new.
        for (int i = 19; i >= 0; i--) {
            assertTrue(set.add(i * 7 % 20));
            expected.add(i * 7 % 20);
        }
        assertFalse(set.add(3));
        assertTrue(set.add(null));
        assertTrue(set.contains(null) && set.contains(13) && !set.contains(20));
        // With 20 numbers and null, 21 entries, the hashes array has grown to length 27.
        assertEquals(27, set.hashes.length);
        assertTrue(set.remove(null));
        assertEquals(expected, set);
        assertTrue(set.equals(expected));
        assertEquals(expected.hashCode(), set.hashCode());
        assertTrue(set.retainAll(Arrays.asList(0, 1, 2)));
        // Keeping only 0, 1 and 2 shrinks the hashes array back to length 8.
        assertEquals(8, set.hashes.length);
        Iterator<?> it = set.iterator();
        it.next();
        it.next();
        // The iterator yields 0 then 1 here, so removing after the second next leaves 0 and 2.
        it.remove();
        assertEquals(new HashSet<>(Arrays.asList(0, 2)), set);
        assertEquals("{0, 2}", set.toString());
    }

    @Test
    public void seeksBackAndForth() throws Exception {
        byte[] bytes = new byte[100];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        SeekableByteOrderedDataInputStream in = new SeekableByteOrderedDataInputStream(bytes);
        // Seeking backwards from 60 to 10 must work, and both the position and the next read
        // follow each seek.
        in.seek(60);
        in.seek(10);
        assertEquals(10, in.position);
        in.seek(40);
        assertEquals(40, in.position);
        assertEquals(40, in.stream.read());
        // A ByteArrayInputStream supports mark, so it can be wrapped; seeking past its 100 bytes
        // throws EOFException.
        SeekableByteOrderedDataInputStream wrapped = new SeekableByteOrderedDataInputStream(new ByteArrayInputStream(bytes));
        wrapped.seek(99);
        assertEquals(99, wrapped.stream.read());
        assertThrows(EOFException.class, () -> wrapped.seek(120));
        InputStream unmarkable = new InputStream() {
            @Override
            public int read() {
                return -1;
            }
        };
        // An InputStream keeping the default markSupported of false is rejected at construction.
        assertThrows(IllegalArgumentException.class, () -> new SeekableByteOrderedDataInputStream(unmarkable));
    }

    @Test
    public void windowLayoutProviderAnswersNullWithoutExtensions() {
        assertNull(WindowLayoutProvider.instance.createLayoutComponent());
    }

    @Test
    public void stringCodecRoundTrip() {
        String text = "Grüße, 音楽 🎧";
        ByteBuffer buffer = StringCodec.instance.encode(text);
        // encode leaves the position at the end, so the buffer is flipped before decoding; null
        // passes through both ways.
        buffer.flip();
        assertEquals(text, StringCodec.instance.decode(buffer));
        assertNull(StringCodec.instance.encode(null));
        assertNull(StringCodec.instance.decode(null));
    }

    @Test
    public void valueClasses() {
        Map<String, String> headers = new HashMap<>();
        headers.put("a", "1");
        // CacheKey compares headers by content, so a copy of the map gives an equal key.
        assertEquals(new CacheKey("k", headers), new CacheKey("k", new HashMap<>(headers)));
        assertNotEquals(new CacheKey("k", headers), new CacheKey("j", headers));
        WebViewOptions options = new WebViewOptions(true, false, headers);
        WebViewOptions same = new WebViewOptions(true, false, new HashMap<>(headers));
        assertTrue(options.equals(same) && options.hashCode() == same.hashCode());
        assertNotEquals(options, new WebViewOptions(true, true, headers));
        HashMap<String, String> requestHeaders = new HashMap<>();
        HttpRequestData request = new HttpRequestData("https://dac.local", requestHeaders, null);
        // The header put after construction is expected through request.headers, so the request is
        // expected to keep the map it was given.
        requestHeaders.put("b", "2");
        assertEquals("2", request.headers.get("b"));
        assertEquals("Unpaired surrogate at index 3 of 7", new UnpairedSurrogateException(3, 7).getMessage());
    }
}
