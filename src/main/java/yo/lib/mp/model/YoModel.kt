package yo.lib.mp.model

import yo.lib.mp.model.billing.BillingController
import yo.lib.mp.model.billing.BillingModel
import yo.lib.mp.model.billing.BillingServiceFactory
import yo.lib.mp.model.landscape.LandscapeDiskRepository
import yo.lib.mp.model.landscape.saf.LandscapeStorage

object YoModel {
    val billingModel = BillingModel()
    val remoteConfig = RemoteConfig()
    var billingServiceFactory: BillingServiceFactory? = null
    lateinit var billingController: BillingController
    lateinit var landscapeStorage: LandscapeStorage
    lateinit var landscapeRepository: LandscapeDiskRepository
}
