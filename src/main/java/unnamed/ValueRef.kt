package unnamed

/** A value shared by the steps of one transform collection, as Kotlin's Ref.ObjectRef. */
class ValueRef {
    @JvmField
    var value: Any? = null
}
