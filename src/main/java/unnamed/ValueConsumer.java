package unnamed;

/** Receives each value that a kind-0 CollectorAdapter collects. */
public interface ValueConsumer {
    void accept(Object value);
}
