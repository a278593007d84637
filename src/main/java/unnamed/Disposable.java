package unnamed;

/** What a cancellable job runs on cancellation, as DisposeOnCancel. */
public interface Disposable {
}
