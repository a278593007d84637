package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/** One settings message sent to the framework, waiting in the queue for its reply. */
public final class ConfigGeneration {
    private static final AtomicInteger last = new AtomicInteger();
    public final int generationNumber = last.incrementAndGet();
}
