package unnamed

/** A take-while predicate: true lets the value through, false ends the collection. */
fun interface ContinuePredicate {
    suspend fun test(value: Any?): Boolean
}
