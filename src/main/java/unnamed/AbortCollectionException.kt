package unnamed

import java.util.concurrent.CancellationException

/** Aborts a flow's collection early; owner is the collector that threw it. */
class AbortCollectionException(@JvmField val owner: Any) : CancellationException("Flow was aborted, no more elements needed")
