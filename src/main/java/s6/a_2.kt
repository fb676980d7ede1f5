package s6

import rs.core.RsError
import rs.core.task.e0_2

/** A billing service. While attached, it calls the purchases-updated callback whenever [purchases] change. */
abstract class a_2 {
    var productIds: List<String> = emptyList()
    private var onPurchasesUpdated: (() -> Unit)? = null
    var purchases: List<d_2> = emptyList()
        set(value) {
            field = value
            onPurchasesUpdated?.invoke()
        }

    fun attach(onPurchasesUpdated: () -> Unit) {
        this.onPurchasesUpdated = onPurchasesUpdated
    }

    fun detach() {
        onPurchasesUpdated = null
    }

    abstract fun checkLoginWall(callback: (Boolean) -> Unit)

    abstract fun requestPurchases(forceRefresh: Boolean, callback: (List<d_2>, RsError?) -> Unit)

    abstract fun openSubscriptionPage(productId: String)

    abstract fun createSkuDetailsTask(forceRefresh: Boolean): e0_2

    abstract fun isDiscountStillGranted(): Boolean
}
