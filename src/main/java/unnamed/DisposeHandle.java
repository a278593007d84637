package unnamed;

/** A resource that DisposeOnCancel releases when its job is cancelled. */
public interface DisposeHandle {
}
