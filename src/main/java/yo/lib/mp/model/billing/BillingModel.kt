package yo.lib.mp.model.billing

import s6.d_2

class BillingModel {
    val lifetimeSku = "unlimited_lifetime"

    /** The current purchase, or null. */
    var purchase: d_2? = null
}
