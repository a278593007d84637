package unnamed;

/** SHELL */
public final class TaggedTask implements Runnable {
    public TaggedTask(int kind, Object first, Object second) {
    }

    @Override
    public void run() {
    }
}
