package unnamed

/** Collects the upstream of a transform: each value goes through the transform to the collector. */
class TransformingCollector(
    @JvmField val state: ValueRef,
    @JvmField val collector: ValueCollector,
    @JvmField val transform: TransformFunction
) : ValueCollector {
    override suspend fun emit(value: Any?) = transform.transform(state, collector, value)
}
