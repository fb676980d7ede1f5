package yo.lib.mp.model.billing

import rs.core.RsError
import rs.core.p
import rs.core.task.e0_2
import s6.a_2
import s6.d_2

/** Stand-in for the stores' billing SDKs, which are not rebuilt: it answers unpaid. */
class StubBillingService : a_2() {
    override fun checkLoginWall(callback: (Boolean) -> Unit) = callback(false)

    override fun requestPurchases(forceRefresh: Boolean, callback: (List<d_2>, RsError?) -> Unit) {
        purchases = emptyList()
        callback(purchases, null)
    }

    override fun openSubscriptionPage(productId: String) = p("StubBillingService", "openSubscriptionPage: $productId")

    override fun createSkuDetailsTask(forceRefresh: Boolean): e0_2 = object : e0_2() {
        override fun start() = finish()
    }

    override fun isDiscountStillGranted() = false
}

object StubBillingServiceFactory : BillingServiceFactory {
    override fun createBillingService(serviceId: String): a_2 = StubBillingService()
}
