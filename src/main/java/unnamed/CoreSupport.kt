package unnamed

/**
 * Failures shared by the channel decoders. An instance is the callback of a platform view's
 * resize: it answers the call with the view's new size.
 */
class CoreSupport(@JvmField val result: MethodResult) {
    /** Answers {width, height} in logical pixels. */
    fun onResized(width: Double, height: Double) = result.success(mapOf("width" to width, "height" to height))

    companion object {
        @JvmStatic
        fun failBadArguments(): Nothing = throw ClassCastException("Arguments are neither a Map nor a JSONObject")

        @JvmStatic
        fun failNoSuchName(name: String?, prefix: String): Nothing = throw NoSuchFieldException(prefix + name)
    }
}
