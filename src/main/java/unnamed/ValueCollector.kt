package unnamed

/** Receives the values of a flow, as kotlinx's FlowCollector. */
interface ValueCollector {
    suspend fun emit(value: Any?)
}
