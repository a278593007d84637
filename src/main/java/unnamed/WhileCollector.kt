package unnamed

/** Collects the upstream of a take-while: passes values on until the predicate's first false. */
class WhileCollector(@JvmField val predicate: ContinuePredicate, @JvmField val collector: ValueCollector) : ValueCollector {
    override suspend fun emit(value: Any?) {
        if (!predicate.test(value)) {
            throw AbortCollectionException(this)
        }
        collector.emit(value)
    }
}
