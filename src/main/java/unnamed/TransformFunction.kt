package unnamed

/** A transform's step: emits any number of values to collector for each upstream value. */
fun interface TransformFunction {
    /** state lives for one collection (a running value, say). */
    suspend fun transform(state: ValueRef, collector: ValueCollector, value: Any?)
}
