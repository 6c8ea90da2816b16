package fr.brinelia.ABMath.model

/**
 * App-wide settings. The remote flags start at the values of res/xml/remote_config_defaults.xml;
 * MainActivity replaces them with what remote config holds under the *_KEY names.
 */
object Parameters {
    const val WELCOME_MESSAGE_KEY = "welcome_message"
    const val WALKTHROUGH_ENABLED_KEY = "walkthrough_enabled"
    const val GRAPHIC_VARIANT_ENABLED_KEY = "graphic_variant_enabled"
    const val MORE_CONTENT_IN_LITE_KEY = "more_content_in_lite"
    const val LESS_CONTENT_IN_LITE_KEY = "less_content_in_lite"
    const val IN_APP_PURCHASE_ID_KEY = "in_app_purchase_id"
    const val HELVETICA_ENABLED_KEY = "helvetica_enabled"

    @JvmField var welcomeMessage = ""
    @JvmField var walkthrough_enabled = true
    @JvmField var graphic_variant_enabled = false
    @JvmField var more_content_in_lite = false
    @JvmField var less_content_in_lite = false
    @JvmField var in_app_purchase_id = "fullversion"
    @JvmField var helvetica_enabled = false

    /** Set only from the secure preferences or by a confirmed purchase. */
    @JvmField var fullVersionBought = false

    @JvmField var linkToStoreFull = "market://details?id=fr.brinelia.ABMath"
    @JvmField var linkToTapMath = "market://search?q=Tap%20Math"
    @JvmField var distributor = "google"
    @JvmField var shouldForceAskForRating = false
    @JvmField var optimizeFirebase = false
}
