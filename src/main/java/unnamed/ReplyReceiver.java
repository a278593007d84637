/*
 * Takes one reply value, of any type, through a single callback method.
 */
package unnamed;

public interface ReplyReceiver {
    void reply(Object reply);
}
