package unnamed

/** An onStart action: runs before the upstream flow is collected and may emit to the collector. */
fun interface StartAction {
    suspend fun run(collector: ValueCollector)
}
