/*
 * Receives a decoded basic-channel message together with the receiver for its reply.
 */
package unnamed;

public interface MessageReceiver {
    void onMessage(Object message, ReplyReceiver reply);
}
