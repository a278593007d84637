/*
 * onListen receives the EventSink to send events through; onCancel takes no arguments.
 */
package unnamed;

public interface StreamHandler {
    void onListen(EventSink events);

    void onCancel();
}
