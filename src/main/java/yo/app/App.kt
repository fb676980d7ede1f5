package yo.app

import android.app.Application
import i5.c_2
import i9.d_2
import rs.core.p
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.billing.BillingController
import yo.lib.mp.model.billing.StubBillingServiceFactory
import yo.lib.mp.model.landscape.saf.LandscapeSafRepository
import yo.lib.mp.model.landscape.saf.LandscapeStorage

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        c_2.context = this
        YoModel.billingServiceFactory = StubBillingServiceFactory
        YoModel.billingController = BillingController().apply {
            attach(d_2.h.name)
            start()
        }
        YoModel.landscapeStorage = LandscapeStorage()
        YoModel.landscapeRepository = LandscapeSafRepository()
        p("App", "started: billing service ${d_2.h} attached, started ${YoModel.billingController.isStarted}; " +
            "landscape storage initialized ${YoModel.landscapeStorage.isInitialized}")
    }
}
