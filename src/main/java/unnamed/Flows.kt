package unnamed

import kotlin.coroutines.CoroutineContext

// SHELL: flow helper types; split into their own files when written.
interface StartAction { suspend fun run(collector: ValueCollector) }
interface TransformFunction
interface ContinuePredicate
class ValueRef
class SafeValueCollector(val collector: ValueCollector, val context: CoroutineContext) : ValueCollector {
    override suspend fun emit(value: Any?) = collector.emit(value)
    fun releaseIntercepted() {}
}
class TransformingCollector(val ref: ValueRef, val collector: ValueCollector, val transform: TransformFunction) : ValueCollector {
    override suspend fun emit(value: Any?) = collector.emit(value)
}
class WhileCollector(val predicate: ContinuePredicate, val collector: ValueCollector) : ValueCollector {
    override suspend fun emit(value: Any?) = collector.emit(value)
}
