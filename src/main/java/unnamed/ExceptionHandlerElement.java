package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

/** A coroutine context element that handles uncaught exceptions. */
public interface ExceptionHandlerElement extends CoroutineExceptionHandler {
    void handleException(Throwable exception) throws ReflectiveOperationException;

    /** kotlinx's entry: hands the exception on; a failed reflective call reaches kotlinx as an exception. */
    @Override
    default void handleException(CoroutineContext context, Throwable exception) {
        try {
            handleException(exception);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
