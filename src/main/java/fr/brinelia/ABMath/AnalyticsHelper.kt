package fr.brinelia.ABMath

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import fr.brinelia.ABMath.model.Parameters

/**
 * Sends the app's events and user properties to Firebase Analytics, and asks for a store rating.
 */
object AnalyticsHelper {
    private const val TAG = "AnalyticsHelper"

    /** Firebase takes names of letters, digits and underscores, 40 characters at most. */
    private fun firebaseName(name: String): String =
        name.replace(Regex("[^A-Za-z0-9_]"), "_").take(40)

    /**
     * Logs the event with the player and system of Helper.getFirebaseParams, plus params.
     */
    @JvmStatic
    fun logEventAnalytics(context: Context, eventAnalyticsName: String, params: Map<String, String>?) {
        val bundle = Helper.getFirebaseParams(context)
        params?.forEach { (key, value) -> bundle.putString(firebaseName(key), value) }
        FirebaseAnalytics.getInstance(context).logEvent(firebaseName(eventAnalyticsName), bundle)
    }

    /**
     * One user property for each remote parameter, and one for the full version.
     */
    @JvmStatic
    fun updateUserProperties(context: Context) {
        val analytics = FirebaseAnalytics.getInstance(context)
        analytics.setUserProperty(Parameters.WELCOME_MESSAGE_KEY, Parameters.welcomeMessage)
        analytics.setUserProperty(Parameters.WALKTHROUGH_ENABLED_KEY, "" + Parameters.walkthrough_enabled)
        analytics.setUserProperty(Parameters.GRAPHIC_VARIANT_ENABLED_KEY, "" + Parameters.graphic_variant_enabled)
        analytics.setUserProperty(Parameters.MORE_CONTENT_IN_LITE_KEY, "" + Parameters.more_content_in_lite)
        analytics.setUserProperty(Parameters.LESS_CONTENT_IN_LITE_KEY, "" + Parameters.less_content_in_lite)
        analytics.setUserProperty(Parameters.IN_APP_PURCHASE_ID_KEY, Parameters.in_app_purchase_id)
        analytics.setUserProperty(Parameters.HELVETICA_ENABLED_KEY, "" + Parameters.helvetica_enabled)
        analytics.setUserProperty("full_version", "" + Parameters.fullVersionBought)
    }

    /**
     * Asks the Play In-App Review API for a review flow and launches it when one comes. Without a
     * Play Store the request fails, and the game goes on.
     */
    @JvmStatic
    fun modernAskForRating(activity: Activity) {
        val manager = ReviewManagerFactory.create(activity)
        manager.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful) {
                manager.launchReviewFlow(activity, request.result)
            } else {
                Log.w(TAG, "review flow not available: ${request.exception}")
            }
        }
    }
}
