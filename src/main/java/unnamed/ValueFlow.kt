package unnamed

/** A cold flow of values, as kotlinx's Flow. */
interface ValueFlow {
    suspend fun collect(collector: ValueCollector)
}
