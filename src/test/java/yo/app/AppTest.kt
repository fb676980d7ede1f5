package yo.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.saf.LandscapeSafRepository

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun startSetsBillingGoingAndLeavesLandscapeStorageReachable() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        val controller = YoModel.billingController
        assertTrue(controller.isServiceAttached && controller.isStarted)
        assertEquals(listOf("unlimited_monthly", "unlimited_yearly", "yearly_40_off"), controller.getService().productIds)
        assertFalse(YoModel.landscapeStorage.isInitialized)
        assertTrue(YoModel.landscapeRepository is LandscapeSafRepository)
    }
}
