package fr.brinelia.ABMath.model

import android.util.Log

class MathHelper {

    companion object {
        private val screenName = "MathHelper"

        /**
         * Writes a warning-level log entry tagged "MathHelper"; no other effect.
         */
        fun sayHello() {
            Log.w(screenName, "Hello")
        }
    }
}
