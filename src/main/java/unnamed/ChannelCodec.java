/*
 * Turns values into JSON text in UTF-8 byte buffers and back, and builds the method-call and
 * envelope formats on top of that. A call is an object with "method" and "args". A success
 * envelope is a one-element array. An error envelope is an array of code, message and details,
 * with a stack trace as a fourth element in the two-string form. Every method goes through encode
 * or decode, and each catches the JSON library's JSONException and rethrows it as
 * IllegalArgumentException.
 */
package unnamed;

import java.nio.ByteBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/** The JSON message codec and the JSON method codec in one (UTF-8 text through StringCodec). */
public final class ChannelCodec implements MethodCodec, MessageCoder {
    /**
     * One shared, stateless instance serves as both the message and the method codec.
     */
    public static final ChannelCodec instance = new ChannelCodec();

    @Override
    public ByteBuffer encode(Object message) {
        // A null message encodes to a null buffer rather than to the JSON text null.
        if (message == null) return null;
        Object wrapped = JSONObject.wrap(message);
        // A wrapped String is quoted by hand, because its toString would give the bare characters,
        // not a JSON string literal; for example hi becomes "hi".
        return StringCodec.encodeString(wrapped instanceof String ? JSONObject.quote((String) wrapped) : wrapped.toString());
    }

    @Override
    public Object decode(ByteBuffer message) {
        if (message == null) return null;
        try {
            JSONTokener tokener = new JSONTokener(StringCodec.decodeString(message));
            Object value = tokener.nextValue();
            // Any content after the first value is rejected, so "1 2" fails instead of decoding as
            // 1.
            if (tokener.more()) throw new IllegalArgumentException("Invalid JSON");
            return value;
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    @Override
    public ByteBuffer encodeMethodCall(PlatformChannelHandler call) {
        try {
            JSONObject map = new JSONObject();
            map.put("method", call.first);
            map.put("args", JSONObject.wrap(call.second));
            return encode(map);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    @Override
    public PlatformChannelHandler decodeMethodCall(ByteBuffer message) {
        try {
            Object json = decode(message);
            if (json instanceof JSONObject) {
                JSONObject map = (JSONObject) json;
                // get throws JSONException when "method" is missing, which the catch turns into
                // IllegalArgumentException; a non-string method falls through to the invalid-call
                // error.
                Object method = map.get("method");
                Object arguments = map.opt("args");
                // A JSON null argument is handed on as Java null.
                if (arguments == JSONObject.NULL) arguments = null;
                if (method instanceof String) {
                    return new PlatformChannelHandler(method, arguments, 0, false);
                }
            }
            throw new IllegalArgumentException("Invalid method call: " + json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return encode(new JSONArray().put(JSONObject.wrap(result)));
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        // Only code is put as is; message and details go through wrap, like every other value
        // here.
        return encode(new JSONArray().put(code).put(JSONObject.wrap(message)).put(JSONObject.wrap(details)));
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String message, String stackTrace) {
        // The second slot holds JSON null, keeping the stack trace at index 3.
        return encode(new JSONArray().put("error").put(JSONObject.wrap(message)).put(JSONObject.NULL)
                .put(JSONObject.wrap(stackTrace)));
    }

    @Override
    public Object decodeEnvelope(ByteBuffer envelope) {
        try {
            Object json = decode(envelope);
            if (json instanceof JSONArray) {
                JSONArray array = (JSONArray) json;
                // A one-element array is a success, and a JSON null result decodes to Java null.
                if (array.length() == 1) {
                    Object result = array.opt(0);
                    return result == JSONObject.NULL ? null : result;
                }
                // An array of three or more elements led by a string is an error, raised as
                // IllegalStateException with text "code: message"; that exception is not a
                // JSONException, so it escapes the catch below.
                if (array.length() >= 3 && array.get(0) instanceof String) {
                    Object message = array.opt(1);
                    throw new IllegalStateException(array.getString(0) + ": " + (message == JSONObject.NULL ? null : message));
                }
            }
            throw new IllegalArgumentException("Invalid envelope: " + json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }
}
