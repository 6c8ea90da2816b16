/*
 * Provides a companion that logs a fixed warning-level message, plus two View properties whose
 * getters start a slide-in animation each time they are read.
 */
package fr.brinelia.ABMath.model

import android.util.Log
import android.view.View
import fr.brinelia.ABMath.Fonctions

class MathHelper {

    companion object {
        private val screenName = "MathHelper"

        fun sayHello() {
            Log.w(screenName, "Hello")
        }
    }
}

/**
 * The animation starts when this property is read, and the getter yields Unit.
 */
val View.appearFromLeft: Unit get() {
    Fonctions.appearfromleftwithovershoot(this, 1000, 0.8f)
}

val View.appearFromRight: Unit get() {
    Fonctions.appearfromrightwithovershoot(this, 1000, 0.8f)
}
