package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext

/**
 * The collector an onStart action emits to, as kotlinx's SafeCollector: an emission must come from
 * the coroutine and context that collect the flow.
 */
class SafeValueCollector(@JvmField val collector: ValueCollector, @JvmField val context: CoroutineContext) : ValueCollector {
    /** The context of the last checked emission, so that a run of emissions is checked once. */
    private var lastEmissionContext: CoroutineContext? = null

    override suspend fun emit(value: Any?) {
        val current = currentCoroutineContext()
        if (current !== lastEmissionContext) {
            check(current[Job] === context[Job] && current.minusKey(Job) == context.minusKey(Job)) {
                "Flow invariant is violated: flow was collected in $context, but emission happened in $current"
            }
            lastEmissionContext = current
        }
        collector.emit(value)
    }

    /** Drops the emitting coroutine's context once the action is done. */
    fun releaseIntercepted() {
        lastEmissionContext = null
    }
}
