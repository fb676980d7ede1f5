package yo.lib.mp.model.billing

import i5.h_2
import i9.b_2
import i9.d_2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.core.RsError
import rs.core.task.e0_2
import s6.a_2
import s6.d_2 as Purchase
import yo.app.logOf
import yo.lib.mp.model.YoModel

/** A service of the tests': it records what it is asked and may hold paid purchases. */
class RecordingService : a_2() {
    val calls = mutableListOf<String>()
    var isLoginWall = false
    var loadError: RsError? = null

    override fun checkLoginWall(callback: (Boolean) -> Unit) = callback(isLoginWall)

    override fun requestPurchases(forceRefresh: Boolean, callback: (List<Purchase>, RsError?) -> Unit) {
        calls += "requestPurchases $forceRefresh"
        callback(purchases, loadError)
    }

    override fun openSubscriptionPage(productId: String) {
        calls += "openSubscriptionPage $productId"
    }

    override fun createSkuDetailsTask(forceRefresh: Boolean) = object : e0_2() {
        override fun start() {
            calls += "skuDetails $forceRefresh"
            finish()
        }
    }

    override fun isDiscountStillGranted() = true
}

@RunWith(RobolectricTestRunner::class)
class BillingControllerTest {
    private val controller = YoModel.billingController
    private val model = YoModel.billingModel

    @After
    fun resetStatics() {
        d_2.h = b_2.GOOGLE
        h_2.c = false
        YoModel.remoteConfig.values.clear()
    }

    /** Attaches a new [RecordingService] to the app's controller. */
    private fun attachRecordingService(serviceId: String = "recording"): RecordingService {
        YoModel.billingServiceFactory = object : BillingServiceFactory {
            override fun createBillingService(serviceId: String) = RecordingService()
        }
        controller.attach(serviceId)
        return controller.getService() as RecordingService
    }

    private fun productIdsFor(store: b_2): List<String> {
        d_2.h = store
        return attachRecordingService(store.name + h_2.c).productIds
    }

    @Test
    fun attachDetachesTheCurrentServiceAndHandsTheNewOneIdsAndCallback() {
        val first = controller.getService()
        val second = attachRecordingService()
        assertNotSame(first, second)
        assertEquals(listOf("unlimited_monthly", "unlimited_yearly", "yearly_40_off"), second.productIds)
        first.purchases = listOf(Purchase("unlimited_monthly"))
        assertNull(model.purchase)
        second.purchases = listOf(Purchase("unlimited_yearly"))
        assertEquals("unlimited_yearly", model.purchase?.b())

        controller.attach(d_2.h.name)
        assertSame(first, controller.getService())
        first.purchases = listOf(Purchase("unlimited_monthly"))
        assertEquals("unlimited_monthly", model.purchase?.b())
    }

    @Test
    fun productIdsFollowTheStoreAndTheRemoteConfig() {
        assertEquals(listOf("unlimited_monthly", "unlimited_yearly", "unlimited_lifetime", "yearly_40_off"), productIdsFor(b_2.RUSTORE))
        assertEquals(listOf("unlimited_monthly", "unlimited_yearly", "yearly_40_off", "one_year_40_off"), productIdsFor(b_2.HUAWEI))
        h_2.c = true
        assertEquals(listOf("unlimited_monthly", "test_day_2", "unlimited_lifetime", "yearly_40_off"), productIdsFor(b_2.RUSTORE))
        assertEquals(listOf("unlimited_monthly", "test_day_16", "yearly_40_off"), productIdsFor(b_2.APPBAZAR))
        h_2.c = false

        YoModel.remoteConfig.values += mapOf("month_sku" to "", "sale_year_sku" to "sale")
        val log = logOf { assertEquals(listOf("unlimited_yearly", "sale"), productIdsFor(b_2.GOOGLE)) }
        assertTrue(log.contains("yearSku is null"))
        YoModel.remoteConfig.values["year_sku"] = ""
        assertFalse(logOf { assertEquals(listOf("sale"), attachRecordingService("year").productIds) }.contains("yearSku"))
    }

    @Test
    fun startChecksTheLoginWallThenRequestsPurchasesAndSkuDetails() {
        val service = attachRecordingService()
        controller.start()
        assertEquals(listOf("requestPurchases false", "skuDetails false"), service.calls)

        service.calls.clear()
        service.isLoginWall = true
        controller.start()
        assertEquals(emptyList<String>(), service.calls)

        d_2.h = b_2.APPBAZAR
        service.isLoginWall = false
        controller.start()
        assertEquals(listOf("skuDetails false"), service.calls)

        val unattached = BillingController()
        assertThrows(IllegalStateException::class.java) { unattached.start() }
        assertTrue(unattached.isStarted)
    }

    @Test
    fun purchasesUpdatedKeepsTheLastSubscriptionLifetimeOrTestItem() {
        val service = controller.getService()
        service.purchases = listOf(Purchase("unlimited_monthly"), Purchase("test_inapp_37"), Purchase("coins"))
        assertEquals("test_inapp_37", model.purchase?.b())
        service.purchases = listOf(Purchase("unlimited_yearly"), Purchase("unlimited_lifetime"))
        assertEquals("unlimited_yearly", model.purchase?.b())
        d_2.h = b_2.RUSTORE
        service.purchases = listOf(Purchase("unlimited_yearly"), Purchase("unlimited_lifetime"))
        assertEquals("unlimited_lifetime", model.purchase?.b())
        service.purchases = emptyList()
        assertNull(model.purchase)
    }

    @Test
    fun requestPurchasesLogsALoadError() {
        val service = attachRecordingService()
        service.loadError = RsError("error", IllegalStateException("offline"))
        val log = logOf { controller.requestPurchases(true) }
        assertEquals(listOf("requestPurchases true"), service.calls)
        assertTrue(log.contains("SEVERE: Purchases load error: offline"))
    }

    @Test
    fun openSubscriptionPageOpensThePurchasedProduct() {
        val service = attachRecordingService()
        controller.openSubscriptionPage(Purchase("unlimited_yearly"))
        assertEquals(listOf("openSubscriptionPage unlimited_yearly"), service.calls)
    }

    @Test
    fun createSkuDetailsTaskGivesTheServiceTask() {
        val service = attachRecordingService()
        controller.createSkuDetailsTask(true).start()
        assertEquals(listOf("skuDetails true"), service.calls)
    }

    @Test
    fun isDiscountStillGrantedAsksTheService() {
        assertFalse(controller.isDiscountStillGranted())
        attachRecordingService()
        assertTrue(controller.isDiscountStillGranted())
    }
}
