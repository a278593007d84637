package unnamed

/** Failures shared by the channel decoders. */
class CoreSupport {
    companion object {
        @JvmStatic
        fun failBadArguments(): Nothing = throw ClassCastException("Arguments are neither a Map nor a JSONObject")

        @JvmStatic
        fun failNoSuchName(name: String?, prefix: String): Nothing = throw NoSuchFieldException(prefix + name)
    }
}
