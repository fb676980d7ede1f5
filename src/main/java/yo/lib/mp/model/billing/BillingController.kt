/*
 * Picks a billing service by id, gives it the product ids to query, and puts the matching purchase
 * into the billing model. attach gets a service from serviceMap, or creates one through the
 * factory, detaches the current one, builds product ids from remote config plus store-specific
 * extras, and attaches with onPurchasesUpdated as the callback. start must follow attach. It asks
 * the service about a login wall and, only when there is none, requests purchases and starts a sku
 * details task. Every other public method goes through getService, which throws while no service
 * is attached.
 */
package yo.lib.mp.model.billing

import i5.h_2
import i9.b_2
import i9.d_2
import r5.l_2
import rs.core.RsError
import rs.core.severe
import rs.core.task.e0_2
import s6.a_2
import yo.lib.mp.model.YoModel

class BillingController {
    var isStarted = false
    /**
     * Holds one service per id, so attaching an id again reuses the same instance instead of
     * calling the factory.
     */
    private var serviceMap: MutableMap<String, a_2> = LinkedHashMap()
    /**
     * Null until the first attach. detach leaves it set, and attach replaces it right afterwards.
     */
    private var _service: a_2? = null
    val model: BillingModel
        get() = YoModel.billingModel

    fun attach(serviceId: String) {
        // Requested before the old service is detached, so a missing factory throws while the
        // previous service is still attached.
        val newService = requestService(serviceId)
        if (isServiceAttached) detach()
        val productIds = collectProductIds()
        _service = newService
        newService.productIds = productIds
        newService.attach(onPurchasesUpdated)
    }

    private fun detach() {
        getService().detach()
    }

    private fun collectProductIds(): ArrayList<String> {
        val productIds = ArrayList<String>()
        val yoModel = YoModel
        var monthProductId = yoModel.remoteConfig.getString("month_sku")
        // A null config value falls back to MONTH_SKU, while an empty string leaves the monthly
        // product out entirely.
        if (monthProductId == null) monthProductId = MONTH_SKU
        if (monthProductId != "") productIds.add(monthProductId)
        var yearProductId = yoModel.remoteConfig.getString("year_sku")
        // When h_2.c is true, the remote year id is replaced: "test_day_2" for b_2.RUSTORE, and
        // "test_day_16" for b_2.APPBAZAR below.
        if (d_2.h == b_2.RUSTORE && h_2.c ) {
            yearProductId = "test_day_2"
        }

        if (d_2.h == b_2.APPBAZAR && h_2.c ) {
            yearProductId = "test_day_16"
        }

        if (yearProductId == null ) {
            // Only a null year id is reported through l_2.k. A null month or sale id falls back
            // silently.
            l_2.k(IllegalStateException("yearSku is null"))
            yearProductId = YEAR_SKU
        }

        if (yearProductId != "") productIds.add(yearProductId)
        if (d_2.h == b_2.RUSTORE) {
            // The lifetime id comes from the model and is added without the empty-string check the
            // other ids get.
            productIds.add(model.lifetimeSku)
        }
        var saleYearProductId = yoModel.remoteConfig.getString("sale_year_sku")
        if (saleYearProductId == null ) {
            saleYearProductId = SALE_YEAR_SKU
        }
        if (saleYearProductId != "") productIds.add(saleYearProductId)

        if (d_2.h == b_2.HUAWEI) {
            productIds.add(HUAWEI_SALE_YEAR_SKU)
        }

        // Example: if remote config returns null for all three keys and d_2.h is b_2.HUAWEI, the
        // list is unlimited_monthly, unlimited_yearly, yearly_40_off, one_year_40_off.
        return productIds
    }

    fun start() {
        isStarted = true
        check(isServiceAttached) { "Billing service must be attached before start()" }
        asyncCheckLoginWall()
    }

    private fun asyncCheckLoginWall() {
        val service: a_2 = getService()
        // With a login wall, nothing is loaded. Without one, b_2.APPBAZAR skips the purchase
        // request but still starts the sku details task.
        service.checkLoginWall { isLoginWall: Boolean ->
            if (!isLoginWall) {
                val store = d_2.h
                if (store !== b_2.APPBAZAR) {
                    requestPurchases(false)
                }
                createSkuDetailsTask(false).start()
            }
        }
    }

    /**
     * Called by the service on updates. It sets model.purchase to null when no purchase matches.
     */
    private val onPurchasesUpdated: () -> Unit = {
        val purchase = findPurchase(getService().purchases)
        model.purchase = purchase
    }

    /**
     * Requests purchases from the billing service, logging a load error if there is one.
     */
    fun requestPurchases(forceRefresh: Boolean) {
        // The returned list is ignored here. model.purchase is only set by onPurchasesUpdated.
        getService().requestPurchases(forceRefresh) { _: List<s6.d_2>, e: RsError? ->
            if (e != null) {
                severe("Purchases load error: " + e.c())
            }
        }
    }

    fun openSubscriptionPage(subscription: s6.d_2) {
        getService().openSubscriptionPage(subscription.b())
    }

    fun createSkuDetailsTask(forceRefresh: Boolean): e0_2 {
        return getService().createSkuDetailsTask(forceRefresh)
    }

    fun getService(): a_2 {
        // Throws IllegalStateException when attach has not yet stored a service.
        return checkNotNull(_service)
    }

    val isServiceAttached: Boolean
        get() = _service != null


    /**
     * Returns the last purchase that is a subscription, a lifetime or a test item
     */
    private fun findPurchase(purchases: List<s6.d_2>): s6.d_2? {
        var result: s6.d_2? = null
        val n = purchases.size
        for (i in 0 until n) {
            val pd = purchases[i]
            val productId = pd.b()
            // && binds tighter than ||, so the RUSTORE condition applies only to
            // "unlimited_lifetime". The other ids match by substring or exact name. Because the
            // loop keeps the last match, a list of a monthly item then a yearly item yields the
            // yearly one.
            if (productId.contains("monthly") || productId.contains("yearly")
                    || productId == "unlimited_lifetime" && d_2.h == b_2.RUSTORE
                    || productId == "test_inapp_37" || productId == "test_day_2" || productId == "test_day_16" ) {
                result = pd
            }
        }
        return result
    }

    private fun requestService(serviceId: String): a_2 {
        val cachedService = serviceMap[serviceId]
        if (cachedService != null) return cachedService
        // Throws IllegalStateException if YoModel has no billing service factory.
        val factory = checkNotNull(YoModel.billingServiceFactory)
        val baseService: a_2 = factory.createBillingService(serviceId)
        serviceMap[serviceId] = baseService
        return baseService
    }

    fun isDiscountStillGranted(): Boolean {
        return getService().isDiscountStillGranted()
    }

    companion object {
        private const val YEAR_SKU = "unlimited_yearly"
        private const val MONTH_SKU = "unlimited_monthly"
        private const val SALE_YEAR_SKU = "yearly_40_off"
        private const val HUAWEI_SALE_YEAR_SKU = "one_year_40_off"
    }
}
