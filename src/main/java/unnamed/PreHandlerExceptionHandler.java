/*
 * Acts as a coroutine exception handler that, only on Android API 26 and 27, hands the exception
 * to the thread's uncaught-exception pre-handler through reflection. On other API levels it does
 * nothing. The reflective Method lookup runs once and its result is cached in a volatile field.
 */
package unnamed;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlinx.coroutines.CoroutineExceptionHandler;

// API 26–27：通过反射取得系统的 uncaught exception pre-handler（结果缓存），把异常转交给它。
public final class PreHandlerExceptionHandler extends AbstractCoroutineContextElement implements ExceptionHandlerElement {
    private volatile Object _preHandler;

    public PreHandlerExceptionHandler() {
        super(CoroutineExceptionHandler.Key);
        // The field pointing at this object means the lookup has not run yet. That sentinel lets a
        // cached null, meaning the lookup failed, be told apart.
        this._preHandler = this;
    }

    public final void handleException(Throwable exception) throws IllegalAccessException, InvocationTargetException {
        if (26 <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < 28) {
            Object preHandler = this._preHandler;
            Method method;
            if (preHandler != this) {
                method = (Method)preHandler;
            } else {
                try {
                    method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
                    // Only a public static method is kept, because it is invoked with a null
                    // receiver.
                    method = (Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers()))
                            ? method : null;
                } catch (Throwable ignored) {
                    method = null;
                }
                this._preHandler = method;
            }
            // Errors from invoke propagate through the declared throws.
            Object result = method != null ? method.invoke(null) : null;
            Thread.UncaughtExceptionHandler handler =
                    result instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler) result : null;
            if (handler != null) {
                handler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
