/*
 * Sells the full version through RevenueCat and falls back to a store link when in-app billing is
 * not ready. onCreate binds the views and calls setupPurchaseButtons. On non-Amazon builds with a
 * network, that starts two calls: a customer-info check and an offerings query. The offerings
 * query stores the first package, shows its price and sets inAppBillingOK. Any purchase or restore
 * that returns an active "Full version" entitlement writes "fullversionbought" to
 * MainActivity.securePrefs, sets Parameters.fullVersionBought, hides both buttons and shows a
 * confirmation dialog.
 */
package fr.brinelia.ABMath

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.android.billingclient.api.SkuDetails
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchaseParams
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesErrorCode
import com.revenuecat.purchases.getCustomerInfoWith
import com.revenuecat.purchases.getOfferingsWith
import com.revenuecat.purchases.purchaseWith
import com.revenuecat.purchases.restorePurchasesWith
import fr.brinelia.ABMath.model.Parameters
import fr.brinelia.ABMath.model.Platform
import java.util.Locale

class FullVersionActivity : Activity() {

    private val screenName = "FullVersionActivity"
    /**
     * Becomes true only when revenueCatSetPrice finds a package. The buy button reads it to choose
     * between the in-app purchase and the store link.
     */
    private var inAppBillingOK = false

    private lateinit var buyButton: Button
    private lateinit var restoreButton: Button
    private lateinit var consumeButton: Button
    private lateinit var nonetworkLabel: TextView
    private var priceText =""

    /**
     * Null until the offerings query succeeds; revenueCatSetPrice assigns it in the same step that
     * sets inAppBillingOK to true.
     */
    private var revenueCatPackage: Package? = null

    /**
     * No error callback is passed, and an inactive or absent entitlement does nothing, so a failed
     * restore leaves the screen unchanged.
     */
    private fun revenueCatLaunchRestore() {
        Purchases.sharedInstance.restorePurchasesWith { customerInfo ->
            Log.w(screenName, "customer info=$customerInfo")
            // A missing "Full version" key gives null, and null fails the == true test, so it
            // counts as not entitled. The purchase and customer-info paths use the same key.
            if (customerInfo.entitlements["Full version"]?.isActive == true) {
                Log.w(screenName, "User should be given access")
                setupPurchaseForRestore()
            }
        }
    }

    /**
     * Runs when the screen opens, together with revenueCatSetPrice, so a user who already holds
     * the entitlement gets it recorded without pressing restore. Errors are only logged.
     */
    private fun revenueCatGetCustomerInfo() {
        Purchases.sharedInstance.getCustomerInfoWith({ error ->
            Log.e(screenName, "error=$error")
        }) { customerInfo ->
            Log.w(screenName, "customer info=$customerInfo")
            if (customerInfo.entitlements["Full version"]?.isActive == true) {
                Log.w(screenName, "User should be given access from get customer info")
                setupPurchaseForRestore()
            }
        }
    }

    private fun revenueCatLaunchPurchase() {
        // These analytics run before the package check, so they count the launch even if
        // revenueCatPackage is null and no purchase starts.
        AnalyticsHelper.logEventAnalytics(this, "full version buy launch", Helper.getFlurryParams(this))
        FirebaseHelper.getShared().playerIncrementKey(this, "fullVersionBuyLaunch")
        // With a null package the whole purchase is skipped silently.
        this.revenueCatPackage?.let { currentPackage ->
            Purchases.sharedInstance.purchaseWith(
                PurchaseParams.Builder(this, currentPackage).build(),
                onError = { error, userCancelled ->
                    if (userCancelled) {
                        Log.w(screenName, "User cancelled the purchase")
                        AnalyticsHelper.logEventAnalytics(this, "Purchase cancelled by user", null)
                    } else {
                        // This branch runs only when the user did not cancel. Known codes map to
                        // fixed analytics event names; any other code is embedded in the event
                        // name.
                        Log.e(screenName, "error =${error.code}")
                        Log.e(screenName, "Message: ${error.message}")
                        Log.e(screenName, "Underlying Error: ${error.underlyingErrorMessage}")
                        when (error.code) {
                            PurchasesErrorCode.PurchaseNotAllowedError -> {
                                Log.e(screenName, "Purchases not allowed")
                                AnalyticsHelper.logEventAnalytics(this, "Purchases not allowed", null)
                            }
                            PurchasesErrorCode.PurchaseInvalidError -> {
                                Log.e(screenName, "\"Purchase invalid")
                                AnalyticsHelper.logEventAnalytics(this, "Purchase invalid", null)
                            }
                            // This case is reached only when RevenueCat reports the cancel code
                            // without setting the userCancelled flag.
                            PurchasesErrorCode.PurchaseCancelledError -> {
                                Log.e(screenName, "\"Purchase cancelled")
                                AnalyticsHelper.logEventAnalytics(this, "Purchase cancelled", null)
                            }
                            PurchasesErrorCode.CustomerInfoError -> {
                                Log.e(screenName, "\"Purchase Customer info error")
                                AnalyticsHelper.logEventAnalytics(this, "Purchase Customer info error", null)
                            }
                            else -> {
                                Log.e(screenName, "Purchase error=${error.code}")
                                AnalyticsHelper.logEventAnalytics(this, "Purchase error=${error.code}", null)
                            }
                        }
                    }
                },
                onSuccess = { storeTransaction, customerInfo ->
                    if (customerInfo.entitlements["Full version"]?.isActive == true) {
                        Log.w(screenName, "storeTransaction=$storeTransaction")
                        Log.w(screenName, "customerInfo=$customerInfo")
                        Log.w(screenName, "we will set as purchased")
                        // Reached only when the returned customer info shows the entitlement
                        // active; a successful transaction without it changes nothing.
                        setAsPurchased()
                    }
                }
            )
        }
    }

    /**
     * Either failure (an error, or no usable package) ends in setBackupToStore, which leaves the
     * buy button working through the store link.
     */
    private fun revenueCatSetPrice() {
        Purchases.sharedInstance.getOfferingsWith({ error ->
            Log.e(screenName, "error=$error")
            val params = hashMapOf<String, String>()
            params["result"] = error.message
            AnalyticsHelper.logEventAnalytics(applicationContext, "Full version in app billing setup failed", params)
            setBackupToStore()
        }) { offerings ->
            offerings.current?.availablePackages?.ifEmpty { null }?.let { all ->
                if (all.isEmpty()) {
                    Log.e(screenName, "Item not found")
                } else {
                    // The first package of the current offering is the one priced and sold. With
                    // packages [A, B], A's formatted price fills the button and A is passed to
                    // purchaseWith.
                    val current = all.first()
                    Log.w(screenName, "revenuecat package=$all[0]")
                    Log.w(screenName, "revenuecat formatted price=${current.product.price.formatted}")
                    Log.w(screenName, "revenuecat id=${current.product.id}")
                    Log.w(screenName, "revenuecat type=${current.product.type}")
                    this.inAppBillingOK = true
                    this.revenueCatPackage = current
                    AnalyticsHelper.logEventAnalytics(applicationContext, "Full version in app billing setup ok", null)
                    priceText = current.product.price.formatted
                    // Produces the buy label, " : ", then the store-formatted price, such as
                    // "<label> : 2,99 €", using the device locale.
                    buyButton.text = String.format(Locale.getDefault(), "%s : %s", getString(R.string.store_buy), priceText)
                    buyButton.isEnabled = true
                    restoreButton.isEnabled = true
                }
            } ?: run {
                // Reached when there is no current offering, its package list is null, or ifEmpty
                // turned an empty list into null.
                val params = hashMapOf<String, String>()
                params["result"] = "error revenue cat"
                AnalyticsHelper.logEventAnalytics(applicationContext, "Full version in app billing setup failed", params)
                setBackupToStore()
            }
        }
    }

    /**
     * Uses the message as the dialog title; the OK button only dismisses it.
     */
    private fun showAlertDialog(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder
            .setTitle(msg)
            .setCancelable(true)
            .setPositiveButton(getString(R.string.OKstring)) { _, _ ->

            }
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Buy stays visible and enabled, but with inAppBillingOK false its click opens the store link.
     * Restore is hidden because it needs RevenueCat.
     */
    private fun setBackupToStore() {
        this.inAppBillingOK = false
        buyButton.visibility = View.VISIBLE
        buyButton.isEnabled = true
        restoreButton.visibility = View.INVISIBLE
    }

    /**
     * Opens Parameters.linkToStoreFull with whatever app handles ACTION_VIEW for that URI.
     */
    private fun goToStore() {
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(Parameters.linkToStoreFull)
        startActivity(i)
    }

    /**
     * Writes each SkuDetails field at debug level.
     */
    private fun logSkuDetail(skuDetail: SkuDetails) {
        Log.d(screenName, "description=${skuDetail.description}")
        Log.d(screenName, "price=${skuDetail.price}")
        Log.d(screenName, "originalPrice=${skuDetail.originalPrice}")
        Log.d(screenName, "sku=${skuDetail.sku}")
        Log.d(screenName, "title=${skuDetail.title}")
        Log.d(screenName, "type=${skuDetail.type}")
    }

    /**
     * Makes the same local changes as setAsPurchased but skips the Firebase player updates and
     * logs a separate restore event.
     */
    private fun setupPurchaseForRestore() {
        Log.w("full version", "setting full version restored to bought")
        val editor = MainActivity.securePrefs.edit()
        editor.putBoolean("fullversionbought", true)
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // The same "fullversionbought" key is written by the purchase, restore and reset paths.
        editor.apply()
        AnalyticsHelper.logEventAnalytics(applicationContext, "Full version restore confirmed", null)
        // Keeps the in-process flag in step with the stored preference, so other screens see the
        // change without rereading prefs.
        Parameters.fullVersionBought = true
        buyButton.visibility = View.INVISIBLE
        restoreButton.visibility = View.INVISIBLE
        val msg = getString(R.string.storefullversionactivated)
        showAlertDialog(msg)
    }

    private fun setAsPurchased() {
        Log.w("full version", "setting full version to bought")
        val editor = MainActivity.securePrefs.edit()
        editor.putBoolean("fullversionbought", true)
        editor.apply()
        AnalyticsHelper.logEventAnalytics(applicationContext, "Full version purchase confirmed", null)
        // Records the purchase time and flag on the player before copying the player to the
        // purchasers data.
        FirebaseHelper.getShared().playerSetString(Helper.getDateTime(), "purchasedate")
        FirebaseHelper.getShared().playerSetBoolean(true, "fullversionbought")
        FirebaseHelper.getShared().copyPlayerToPurchasers(applicationContext)
        Parameters.fullVersionBought = true
        buyButton.visibility = View.INVISIBLE
        restoreButton.visibility = View.INVISIBLE
        val msg = getString(R.string.storefullversionactivated)
        showAlertDialog(msg)
    }

    /**
     * Undoes the purchase in prefs and in memory and shows both buttons again. It is reached only
     * from consumeButton, which this class keeps invisible.
     */
    private fun setAsNotPurchased() {
        val editor = MainActivity.securePrefs.edit()
        editor.putBoolean("fullversionbought", false)
        editor.apply()
        Parameters.fullVersionBought = false
        buyButton.visibility = View.VISIBLE
        restoreButton.visibility = View.VISIBLE
    }

    /**
     * Must run after onCreate assigns buyButton, restoreButton and nonetworkLabel. These are
     * lateinit, so an earlier call throws UninitializedPropertyAccessException.
     */
    private fun setupPurchaseButtons() {
        buyButton.setOnClickListener {
            Helper.playClickSound()
            AnalyticsHelper.logEventAnalytics(applicationContext, "full version buy button pressed", null)
            Log.d(screenName, "buy button pressed, platform=${BuildConfig.platform} inAppBillingOK=$inAppBillingOK")
            // Amazon builds always go to the store link; other builds go there only while billing
            // setup has not succeeded.
            if ((BuildConfig.platform != Platform.amazon) && inAppBillingOK) {
                AnalyticsHelper.logEventAnalytics(applicationContext, "buy pressed launching purchase", null)
                FirebaseHelper.getShared().playerSetBoolean(true, "purchaselaunched")
                revenueCatLaunchPurchase()
            } else {
                Log.d(screenName, "buy button pressed sending to store")
                AnalyticsHelper.logEventAnalytics(applicationContext, "inapp not set sending to store", null)
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(Parameters.linkToStoreFull)
                startActivity(i)
            }
        }
        restoreButton.setOnClickListener {
            AnalyticsHelper.logEventAnalytics(applicationContext, "Restore button pressed", null)
            revenueCatLaunchRestore()
        }
        this.consumeButton = findViewById(R.id.consumeButton)
        consumeButton.setOnClickListener {
            Helper.playClickSound()
            setAsNotPurchased()
        }
        consumeButton.visibility = View.INVISIBLE
        // Both buttons start disabled. revenueCatSetPrice enables them on success, or
        // setBackupToStore enables buy alone on failure.
        if (BuildConfig.platform != Platform.amazon) {
            buyButton.isEnabled = false
            restoreButton.isEnabled = false
            // With no connection at open, the buttons stay hidden and the label stays shown for
            // the life of this activity; nothing here retries.
            if (Helper.isConnectionAvailable(this)) {
                nonetworkLabel.visibility = View.INVISIBLE
                revenueCatGetCustomerInfo()
                revenueCatSetPrice()
            } else {
                Log.w("fullversion", "nonetwork")
                this.inAppBillingOK = false
                buyButton.visibility = View.INVISIBLE
                restoreButton.visibility = View.INVISIBLE
                consumeButton.visibility = View.INVISIBLE
                buyButton.isEnabled = false
                restoreButton.isEnabled = false
                nonetworkLabel.visibility = View.VISIBLE
            }
        } else {
            // Amazon builds keep the buttons enabled, and buy leads to the store.
            nonetworkLabel.visibility = View.INVISIBLE
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fullversion)
        hideSystemUI()
        // Reset before setupPurchaseButtons so buy cannot start a purchase until offerings arrive.
        this.inAppBillingOK = false
        this.nonetworkLabel = findViewById(R.id.nonetworkLabel)
        buyButton = findViewById(R.id.safariButton)
        restoreButton = findViewById(R.id.restoreButton)
        val backButton = findViewById<View>(R.id.backButton)
        backButton.setOnClickListener {
            Helper.playClickSound()
            finish()
        }
        setupPurchaseButtons()
    }

    public override fun onStart() {
        super.onStart()
        Log.d(screenName, "onStart")
        AnalyticsHelper.logEventAnalytics(applicationContext, "full version screen", null)
        // Runs on every onStart, so returning to the screen logs the visit again.
        FirebaseHelper.getShared().playerSetBoolean(true, "fullversionscreen")
    }

    public override fun onResume() {
        super.onResume()
        Log.d(screenName, "onResume")
    }

    /**
     * Reapplies the flags whenever focus returns, for example after the dialog closes, because the
     * system can clear them while focus is away.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUI()
        }
    }

    /**
     * Hides the status and navigation bars and lays content out behind them. IMMERSIVE_STICKY lets
     * a swipe show the bars briefly without clearing the flags.
     */
    private fun hideSystemUI() {
        val decorView = window.decorView
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }
}
