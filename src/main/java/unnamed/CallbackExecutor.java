package unnamed;

/** SHELL */
public final class CallbackExecutor {
    public void execute(Runnable task) {
        task.run();
    }
}
