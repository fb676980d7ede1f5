package yo.lib.mp.model.landscape.author

object LandscapeStorageNotifier {
    val listeners = mutableListOf<() -> Unit>()

    /** Tells the listeners that the storage changed as a whole. */
    fun dispatchMajorChange() = listeners.forEach { it() }
}
