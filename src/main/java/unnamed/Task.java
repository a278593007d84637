package unnamed;

/** Work queued on a USB executor; its value answers a method call. */
public interface Task {
    Object call() throws Exception;
}
