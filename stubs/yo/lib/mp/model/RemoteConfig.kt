package yo.lib.mp.model

/** Stand-in for the remote config service, which is not rebuilt: its values are a plain map, empty unless put there. */
class RemoteConfig {
    val values = HashMap<String, String>()

    fun getString(key: String): String? = values[key]
}
