/*
 * Stand-in for RevenueCat's purchases SDK, a client of a billing service that is not here. It
 * answers unpaid: the store offers no package and no entitlement is active, unless a test's own
 * call sets offeredPackages or activeEntitlements; a purchase is refused unless its customer
 * already holds an entitlement. Answers come at once, on the caller's thread.
 */
package com.revenuecat.purchases

import android.app.Activity

class Purchases private constructor() {
    var offeredPackages: List<Package> = emptyList()
    var activeEntitlements: Set<String> = emptySet()

    internal fun customerInfo() = CustomerInfo(activeEntitlements.associateWith { EntitlementInfo(true) })

    companion object {
        @JvmStatic
        val sharedInstance = Purchases()
    }
}

fun Purchases.getOfferingsWith(onError: (PurchasesError) -> Unit = {}, onSuccess: (Offerings) -> Unit) {
    onSuccess(Offerings(if (offeredPackages.isEmpty()) null else Offering(offeredPackages)))
}

fun Purchases.getCustomerInfoWith(onError: (PurchasesError) -> Unit = {}, onSuccess: (CustomerInfo) -> Unit) {
    onSuccess(customerInfo())
}

fun Purchases.restorePurchasesWith(onError: (PurchasesError) -> Unit = {}, onSuccess: (CustomerInfo) -> Unit) {
    onSuccess(customerInfo())
}

fun Purchases.purchaseWith(
    purchaseParams: PurchaseParams,
    onError: (PurchasesError, Boolean) -> Unit,
    onSuccess: (StoreTransaction?, CustomerInfo) -> Unit
) {
    if (activeEntitlements.isEmpty()) {
        onError(PurchasesError(PurchasesErrorCode.PurchaseNotAllowedError, "unpaid", null), false)
    } else {
        onSuccess(StoreTransaction(purchaseParams.aPackage.product.id), customerInfo())
    }
}

class PurchaseParams private constructor(val aPackage: Package) {
    class Builder(private val activity: Activity, private val aPackage: Package) {
        fun build() = PurchaseParams(aPackage)
    }
}

enum class PurchasesErrorCode {
    PurchaseNotAllowedError, PurchaseInvalidError, PurchaseCancelledError, CustomerInfoError
}

class PurchasesError(val code: PurchasesErrorCode, val message: String, val underlyingErrorMessage: String?)

class Price(val formatted: String)

class StoreProduct(val id: String, val type: String, val price: Price)

class Package(val identifier: String, val product: StoreProduct)

class Offering(val availablePackages: List<Package>)

class Offerings(val current: Offering?)

class EntitlementInfo(val isActive: Boolean)

class CustomerInfo(val entitlements: Map<String, EntitlementInfo>)

class StoreTransaction(val productId: String)
