/*
 * Stand-in for the host's billing service: it sells nothing, so no-ads is not purchased. Only a
 * test's own call marks it purchased.
 */
package host

import com.privotec.ttplugins.ttpcore.interfaces.Billing
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPNoAdsItemPurchased

class UnpaidBilling : Billing {

    private val listeners = mutableListOf<TTPNoAdsItemPurchased>()
    private var noAdsPurchased = false

    override fun registerNoAdsItemPurchasedListener(listener: TTPNoAdsItemPurchased) {
        listeners.add(listener)
    }

    override fun isNoAdsItemPurchased(): Boolean = noAdsPurchased

    /** For a test only: marks no-ads purchased and tells the listeners. */
    fun purchaseNoAdsForTest() {
        noAdsPurchased = true
        listeners.forEach { it.noAdsPurchased(true) }
    }
}
