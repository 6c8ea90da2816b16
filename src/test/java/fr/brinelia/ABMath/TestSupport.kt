package fr.brinelia.ABMath

import android.app.Activity
import android.os.Looper
import android.view.View
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.revenuecat.purchases.Purchases
import fr.brinelia.ABMath.model.GameMode
import fr.brinelia.ABMath.model.GraphicMode
import fr.brinelia.ABMath.model.Parameters
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

fun idleMain(duration: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(duration)

/**
 * Starts the app as its launcher does: the home screen, with its sounds and players. What a new
 * process would start with is set first, since the app's objects outlive a test here.
 */
fun startHome(): ActivityController<MainActivity> {
    Parameters.fullVersionBought = false
    AccueilPerso.trainingmode = false
    AccueilPerso.niveaudifficulte = 0
    Choixdujeubulle.gameMode = GameMode.standard
    Choixdujeubulle.graphicMode = GraphicMode.standard
    MainActivity.joueur1isplaying = false
    MainActivity.joueur2isplaying = false
    Purchases.sharedInstance.offeredPackages = emptyList()
    Purchases.sharedInstance.activeEntitlements = emptySet()
    FirebaseDatabase.getInstance().getReference().setValue(null)
    val app = RuntimeEnvironment.getApplication()
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
    val home = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
    // InitTask reads the purchase state in the background, then lifts the cover.
    val cover = home.get().findViewById<View>(R.id.fondcache)
    var waits = 0
    while (cover.visibility == View.VISIBLE && waits++ < 2000) {
        Thread.sleep(5)
        idleMain()
    }
    return home
}

fun Activity.click(id: Int) {
    findViewById<View>(id).performClick()
    idleMain()
}

/** The screen that this one started, which must be a T, started as the app started it. */
inline fun <reified T : Activity> Activity.nextScreen(): ActivityController<T> {
    val intent = shadowOf(this).nextStartedActivity
    assertEquals(T::class.java.name, intent?.component?.className)
    return Robolectric.buildActivity(T::class.java, intent).setup().also { idleMain() }
}

/** What the stand-in database holds at the path, read as the app reads it. */
fun readDatabase(path: String): Any? {
    var value: Any? = null
    FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            value = snapshot.getValue()
        }

        override fun onCancelled(error: DatabaseError) {}
    })
    idleMain()
    return value
}

/**
 * From the home screen: the player's button, the calculations, then a multiple-choice game, one
 * second in: a game takes no answer in the first second of the clock.
 */
fun openQcmGame(home: MainActivity, playerButton: Int): JeuQCM {
    home.click(playerButton)
    val accueil = home.nextScreen<AccueilPerso>().get()
    accueil.click(R.id.choixdujeuButton)
    val choice = accueil.nextScreen<Choixdujeu>().get()
    choice.click(R.id.QCMButton)
    return choice.nextScreen<JeuQCM>().get().also { idleMain(Duration.ofSeconds(1)) }
}

/** Taps a right or a wrong answer, then waits for the next question. */
fun JeuQCM.answer(right: Boolean) {
    val buttons = listOf(R.id.button1, R.id.button2, R.id.button3, R.id.button4).map { findViewById<android.widget.Button>(it) }
    buttons.first { (it.text.toString() == resultatString) == right }.performClick()
    idleMain(Duration.ofMillis(2100))
}

/** Lets the clock run out, then closes the game-over panel. */
fun Activity.playUntilTheEnd() {
    idleMain(Duration.ofSeconds(80))
    click(R.id.OKButton)
}

/** From the home screen: player 1's button, then its own screen. */
fun openAccueilPerso(home: MainActivity): AccueilPerso {
    home.click(R.id.player1)
    return home.nextScreen<AccueilPerso>().get()
}
