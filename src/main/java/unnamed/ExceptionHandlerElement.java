package unnamed;

/** A coroutine context element that handles uncaught exceptions. */
public interface ExceptionHandlerElement {
    void handleException(Throwable exception) throws ReflectiveOperationException;
}
