package fr.brinelia.ABMath

import android.app.Application
import com.google.firebase.FirebaseApp
import fr.brinelia.ABMath.model.Parameters

/**
 * Starts Firebase and the shared FirebaseHelper before any screen opens.
 */
class ABMathApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        // Persistence must be set before any other use of the database.
        FirebaseHelper.getShared().enablePersistance()
        FirebaseHelper.getShared().setup(this)
        FirebaseHelper.getShared().setOptimized(Parameters.optimizeFirebase)
    }
}
