/*
 * Holds a service-status call and its result so that running it hands both to
 * PlatformChannelHandler.handleServiceStatus, on whichever thread the runnable is posted to.
 */
package unnamed;

/** Answers a media-service call on the main thread. */
public final class ServiceCallRunnable implements Runnable {
    public final PlatformChannelHandler handler;
    public final PlatformChannelHandler call;
    public final MethodResult result;

    public ServiceCallRunnable(PlatformChannelHandler handler, PlatformChannelHandler call, MethodResult result) {
        this.handler = handler;
        this.call = call;
        this.result = result;
    }

    @Override
    public void run() {
        PlatformChannelHandler.handleServiceStatus(call, result);
    }
}
