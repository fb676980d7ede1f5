package yo.lib.mp.model.billing

import s6.a_2

interface BillingServiceFactory {
    fun createBillingService(serviceId: String): a_2
}
