/*
 * An Android screen where the player picks a difficulty level, a game mode and a visual theme
 * before starting the bubble game. Each level or mode button shows its own marker image and hides
 * the others in its group. It writes the choice to shared static state:
 * `AccueilPerso.niveaudifficulte` for the level and this class's companion fields for the mode and
 * theme. The medium, hard and expert levels are gated by the `Parameters` purchase flags.
 * `onCreate` wires the listeners and leaves the buttons hidden. `onResume` resyncs the markers,
 * dims the locked levels and shows the buttons. The first window focus of each instance plays the
 * entry animation.
 */
package fr.brinelia.ABMath

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import fr.brinelia.ABMath.model.GameMode
import fr.brinelia.ABMath.model.GraphicMode
import fr.brinelia.ABMath.model.Parameters
import fr.brinelia.ABMath.model.appearFromLeft
import fr.brinelia.ABMath.model.appearFromRight

/**
 * Picking a theme button starts the game activity right away, so the level and mode must be chosen
 * before the theme.
 */
class Choixdujeubulle : Activity() {

    /**
     * Assigned in `onCreate` from the layout and used with safe calls afterwards. Each
     * `findViewById` cast throws if the id is missing or is a different view type.
     */
    private var facileButton: Button? = null
    private var difficileButton: Button? = null
    private var moyenButton: Button? = null
    private var expertButton: Button? = null
    private var alphabetButton: Button? = null
    private var multiButton: Button? = null
    private var romainButton: Button? = null
    private var classicButton: Button? = null
    private var bulleButton: Button? = null
    private var macaronButton: Button? = null
    private var basketButton: Button? = null
    private var ballonButton: Button? = null
    private var noelButton: Button? = null

    /**
     * Marker images, one per level and one per mode. They are lateinit, so `setupTours` and the
     * listeners must only run after `onCreate` has assigned them, or Kotlin throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var tourfacile: ImageView
    private lateinit var tourmoyen: ImageView
    private lateinit var tourdifficile: ImageView
    private lateinit var tourexpert: ImageView
    private lateinit var tourromain: ImageView
    private lateinit var tourclassic: ImageView
    private lateinit var touralphabet: ImageView
    private lateinit var tourmulti: ImageView

    /**
     * Covers the four level buttons, the five theme buttons and `romainButton`. `classicButton`,
     * `alphabetButton` and `multiButton` are not in this list, so they keep their layout
     * visibility.
     */
    private fun hideAllButtons() {
        val buttons = listOf(
            basketButton,
            ballonButton,
            macaronButton,
            bulleButton,
            noelButton,
            facileButton,
            moyenButton,
            difficileButton,
            expertButton,
            romainButton
        )
        for (button in buttons) {
            button?.visibility = View.INVISIBLE
        }

    }

    /**
     * Same ten buttons as `hideAllButtons`. It is called from `onResume`, so the buttons hidden at
     * the end of `onCreate` reappear once the screen is resumed.
     */
    private fun showAllButtons() {
        val buttons = listOf(
            basketButton,
            ballonButton,
            macaronButton,
            bulleButton,
            noelButton,
            facileButton,
            moyenButton,
            difficileButton,
            expertButton,
            romainButton
        )
        for (button in buttons) {
            button?.visibility = View.VISIBLE
        }
    }

    internal var tag = "ChoixJeuBulle"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        hideSystemUI()
        setContentView(R.layout.choixdujeubulle)

        val context = this
        // Both intents are built once and reused by every click, so repeated taps launch a fresh
        // activity from the same intent each time.
        val activiteBulle = Intent(context, Jeubulle::class.java)
        val intentFullVersion = Intent(context, FullVersionActivity::class.java)

        facileButton = findViewById<View>(R.id.facileButton) as Button
        moyenButton = findViewById<View>(R.id.moyenButton) as Button
        difficileButton = findViewById<View>(R.id.difficileButton) as Button
        expertButton = findViewById<View>(R.id.expertButton) as Button
        tourfacile = findViewById<View>(R.id.tourfacile) as ImageView
        tourmoyen = findViewById<View>(R.id.tourmoyen) as ImageView
        tourdifficile = findViewById<View>(R.id.tourdifficile) as ImageView
        tourexpert = findViewById<View>(R.id.tourexpert) as ImageView

        romainButton = findViewById<View>(R.id.romainButton) as Button
        classicButton = findViewById<View>(R.id.classicButton) as Button
        alphabetButton = findViewById<View>(R.id.alphabetButton) as Button
        multiButton = findViewById<View>(R.id.multiButton) as Button

        tourromain = findViewById<View>(R.id.tourromain) as ImageView
        tourclassic = findViewById<View>(R.id.tourclassic) as ImageView
        touralphabet = findViewById<View>(R.id.touralphabet) as ImageView
        tourmulti = findViewById<View>(R.id.tourmulti) as ImageView

        bulleButton = findViewById<View>(R.id.bulleButton) as Button
        macaronButton = findViewById<View>(R.id.macaronButton) as Button
        basketButton = findViewById<View>(R.id.basketButton) as Button
        ballonButton = findViewById<View>(R.id.ballonButton) as Button
        noelButton = findViewById<View>(R.id.noelButton) as Button

        // The easy level has no purchase check and always sets level 0.
        facileButton?.setOnClickListener {
            // Code appelé lors du clic sur le bouton
            Helper.playClickSound()
            tourfacile.visibility = View.VISIBLE
            tourmoyen.visibility = View.INVISIBLE
            tourdifficile.visibility = View.INVISIBLE
            tourexpert.visibility = View.INVISIBLE
            AccueilPerso.niveaudifficulte = 0
        }

        // Medium opens if the full version is bought or `more_content_in_lite` is set; otherwise
        // the tap only opens the purchase screen and leaves the level unchanged.
        moyenButton?.setOnClickListener {
            Helper.playClickSound()
            // Code appelé lors du clic sur le bouton
            if (!(Parameters.fullVersionBought || Parameters.more_content_in_lite)) {  // full version not activated
                startActivity(intentFullVersion)
            } else {
                tourfacile.visibility = View.INVISIBLE
                tourmoyen.visibility = View.VISIBLE
                tourdifficile.visibility = View.INVISIBLE
                tourexpert.visibility = View.INVISIBLE
                AccueilPerso.niveaudifficulte = 1
            }
        }
        // Hard and expert require `fullVersionBought` alone; `more_content_in_lite` does not
        // unlock them.
        difficileButton?.setOnClickListener {
            Helper.playClickSound()
            // Code appelé lors du clic sur le bouton
            if (!Parameters.fullVersionBought) {  // full version not activated
                startActivity(intentFullVersion)
            } else {
                tourfacile.visibility = View.INVISIBLE
                tourmoyen.visibility = View.INVISIBLE
                tourdifficile.visibility = View.VISIBLE
                tourexpert.visibility = View.INVISIBLE
                AccueilPerso.niveaudifficulte = 2
            }
        }
        expertButton?.setOnClickListener {
            Helper.playClickSound()
            // Code appelé lors du clic sur le bouton
            if (!Parameters.fullVersionBought) {  // full version not activated
                startActivity(intentFullVersion)
            } else {
                tourfacile.visibility = View.INVISIBLE
                tourmoyen.visibility = View.INVISIBLE
                tourdifficile.visibility = View.INVISIBLE
                tourexpert.visibility = View.VISIBLE
                AccueilPerso.niveaudifficulte = 3
            }
        }

        // The four mode listeners leave exactly one mode marker visible. They write the static
        // `gameMode`, which `setupTours` reads back on the next resume.
        romainButton?.setOnClickListener {
            Helper.playClickSound()
            // Code appelé lors du clic sur le bouton
            tourromain.visibility = View.VISIBLE
            tourclassic.visibility = View.INVISIBLE
            touralphabet.visibility = View.INVISIBLE
            tourmulti.visibility = View.INVISIBLE
            gameMode = GameMode.romain
        }
        classicButton?.setOnClickListener {
            Helper.playClickSound()
            // Code appelé lors du clic sur le bouton
            tourromain.visibility = View.INVISIBLE
            tourclassic.visibility = View.VISIBLE
            touralphabet.visibility = View.INVISIBLE
            tourmulti.visibility = View.INVISIBLE
            gameMode = GameMode.standard
        }
        alphabetButton?.setOnClickListener {
            Helper.playClickSound()
            // Code appelé lors du clic sur le bouton
            tourromain.visibility = View.INVISIBLE
            tourclassic.visibility = View.INVISIBLE
            touralphabet.visibility = View.VISIBLE
            tourmulti.visibility = View.INVISIBLE
            gameMode = GameMode.alphabet

        }
        multiButton?.setOnClickListener {
            Helper.playClickSound()
            // Code appelé lors du clic sur le bouton
            tourromain.visibility = View.INVISIBLE
            tourclassic.visibility = View.INVISIBLE
            touralphabet.visibility = View.INVISIBLE
            tourmulti.visibility = View.VISIBLE
            gameMode = GameMode.multiplication
        }


        // `graphicMode` is set before `startActivity`, so the static value already holds the
        // chosen theme when the game activity is launched.
        bulleButton?.setOnClickListener {
            Helper.playClickSound()
            // Code appelé lors du clic sur le bouton
            graphicMode = GraphicMode.standard
            startActivity(activiteBulle)
        }

        macaronButton?.setOnClickListener {
            Helper.playClickSound()
            // Code appelé lors du clic sur le bouton
            graphicMode = GraphicMode.macaron
            startActivity(activiteBulle)
        }

        basketButton?.setOnClickListener {
            Helper.playClickSound()
            // Code appelé lors du clic sur le bouton
            graphicMode = GraphicMode.basket
            startActivity(activiteBulle)
        }

        ballonButton!!.setOnClickListener {
            Helper.playClickSound()
            // Code appelé lors du clic sur le bouton
            graphicMode = GraphicMode.ballon
            startActivity(activiteBulle)
        }

        noelButton?.setOnClickListener {
            Helper.playClickSound()
            // Code appelé lors du clic sur le bouton
            graphicMode = GraphicMode.noel
            startActivity(activiteBulle)
        }


        val optionsIntent = Intent(context, OptionsActivity::class.java)
        val optionsButton = findViewById<View>(R.id.optionsButton) as Button
        // Tags the analytics event with `from=ChoixBulle` so this entry point into the options
        // screen can be told apart.
        optionsButton.setOnClickListener {
            // Code appelé lors du clic sur le bouton
            Helper.playClickSound()
            val logEventParams = HashMap<String, String>()
            logEventParams["from"] = "ChoixBulle"
            AnalyticsHelper.logEventAnalytics(applicationContext, "options button pressed", logEventParams)
            startActivity(optionsIntent)
        }

        // Restores the markers from the stored level and mode, since those outlive this activity
        // instance.
        setupTours()

        val backButton = findViewById<Button>(R.id.backButton)
        backButton.setOnClickListener {
            // Code appelé lors du clic sur le bouton
            Helper.playClickSound()
            finish()
        }

        //help dialog
        val text1 = findViewById<TextView>(R.id.text1)
        val text2 = findViewById<TextView>(R.id.text2)
        val text3 = findViewById<TextView>(R.id.text3)
        val fondgris = findViewById<Button>(R.id.fondgrisButton)

        // Each tap on the grey overlay adds one to a persisted counter and hides the help texts
        // for the current visit.
        fondgris.setOnClickListener {
            // Code appelé lors du clic sur le bouton
            val settings = getSharedPreferences("myDataStorage", Context.MODE_PRIVATE)
            val editor = settings.edit()
            editor.putInt("helpChoixdujeubulleShown", settings.getInt("helpChoixdujeubulleShown", 0) + 1)
            editor.apply()  // async, use commit() for sync

            fondgris.visibility = View.INVISIBLE
            text1.visibility = View.INVISIBLE
            text2.visibility = View.INVISIBLE
            text3.visibility = View.INVISIBLE
        }

        val settings = getSharedPreferences("myDataStorage", Context.MODE_PRIVATE)
        // The help is hidden only once the counter exceeds 1. Trace: the first visit reads 0, so
        // the help shows and a tap stores 1. The second visit reads 1, so it shows again and a tap
        // stores 2. From the third visit on, it stays hidden.
        if (settings.getInt("helpChoixdujeubulleShown", 0) > 1) {
            fondgris.visibility = View.INVISIBLE
            text1.visibility = View.INVISIBLE
            text2.visibility = View.INVISIBLE
            text3.visibility = View.INVISIBLE
        } else {
            fondgris.visibility = View.VISIBLE
            text1.visibility = View.VISIBLE
            text2.visibility = View.VISIBLE
            text3.visibility = View.VISIBLE
        }

        //get analytics start event
        AnalyticsHelper.logEventAnalytics(context, "choixBullesScreen", null)
        FirebaseHelper.getShared().playerIncrementKey(context, "choixBullesScreen")

        // The buttons stay invisible until `onResume` calls `showAllButtons`, and the first focus
        // then animates them in.
        hideAllButtons()
    }

    /**
     * A level outside 0 to 3 leaves all four level markers hidden. The `when` hides every mode
     * marker except the one matching `gameMode`.
     */
    private fun setupTours() {
        tourfacile.visibility = View.INVISIBLE
        tourmoyen.visibility = View.INVISIBLE
        tourdifficile.visibility = View.INVISIBLE
        tourexpert.visibility = View.INVISIBLE
        if (AccueilPerso.niveaudifficulte == 0) tourfacile.visibility = View.VISIBLE
        if (AccueilPerso.niveaudifficulte == 1) tourmoyen.visibility = View.VISIBLE
        if (AccueilPerso.niveaudifficulte == 2) tourdifficile.visibility = View.VISIBLE
        if (AccueilPerso.niveaudifficulte == 3) tourexpert.visibility = View.VISIBLE

        when (gameMode) {
            GameMode.standard -> {
                tourromain.visibility = View.INVISIBLE
                tourclassic.visibility = View.VISIBLE
                touralphabet.visibility = View.INVISIBLE
                tourmulti.visibility = View.INVISIBLE
            }

            GameMode.romain -> {
                tourromain.visibility = View.VISIBLE
                tourclassic.visibility = View.INVISIBLE
                tourmulti.visibility = View.INVISIBLE
                touralphabet.visibility = View.INVISIBLE
            }

            GameMode.alphabet -> {
                touralphabet.visibility = View.VISIBLE
                tourclassic.visibility = View.INVISIBLE
                tourmulti.visibility = View.INVISIBLE
                tourromain.visibility = View.INVISIBLE
            }

            GameMode.multiplication -> {
                touralphabet.visibility = View.INVISIBLE
                tourclassic.visibility = View.INVISIBLE
                tourmulti.visibility = View.VISIBLE
                tourromain.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Alpha 50 out of 255 leaves the locked level buttons at about a fifth of full opacity.
     * Without the full version, the stored level is also forced back to 0. Medium is restored to
     * full alpha 255 when `more_content_in_lite` unlocks it, matching the gate in its click
     * listener.
     */
    private fun setupButtonsGrayscale() {
        if (!Parameters.fullVersionBought) {   // full version not activated
            AccueilPerso.niveaudifficulte = 0
            moyenButton?.background?.alpha = 50 //Grayscale
            difficileButton?.background?.alpha = 50
            expertButton?.background?.alpha = 50

            //and color back moyenButton if Parameters.more_content_in_lite
            if (Parameters.more_content_in_lite) {   //color back the moyen button if activated
                moyenButton?.background?.alpha = 255
            }
        }
    }

    /**
     * Held per activity instance, so a recreated activity plays the entry animation again.
     */
    private var isFirstAnimation  = true
    /**
     * `appearFromLeft` and `appearFromRight` are extension properties read only for their getter's
     * effect. The medium, hard and expert buttons are animated only when the full version is
     * bought; otherwise they just appear dimmed.
     */
    private fun animateButtons() {

        if (Parameters.fullVersionBought) {  // full version activated
            difficileButton?.appearFromLeft
            expertButton?.appearFromRight
            moyenButton?.appearFromRight
        }
        facileButton?.appearFromLeft
        classicButton?.appearFromLeft
        alphabetButton?.appearFromLeft
        bulleButton?.appearFromLeft
        basketButton?.appearFromLeft
        multiButton?.appearFromRight
        romainButton?.appearFromRight
        macaronButton?.appearFromRight
        noelButton?.appearFromRight
        ballonButton?.appearFromRight

    }


    /**
     * Runs on every return to this screen, including after the game, options or purchase screens.
     * This lets the markers and dimming reflect any level, mode or purchase change made elsewhere.
     */
    override fun onResume() {
        super.onResume()

        Log.w("choixbulles", "onResume")

        setupTours()
        setupButtonsGrayscale()
        showAllButtons()


    }

    /**
     * Full-screen mode is reapplied on each focus gain, since returning from another window can
     * bring the system bars back.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        Log.w("choixbulles", "onFocusChanged, focus=$hasFocus")
        if (hasFocus) {
            hideSystemUI()

            // animate the buttons in only the first time the window gets focus
            if (isFirstAnimation) {
                animateButtons()
                isFirstAnimation = false
            }
        }
    }


    /**
     * The hide flags remove the status and navigation bars. `IMMERSIVE_STICKY` lets a swipe show
     * them only temporarily without clearing these flags.
     */
    private fun hideSystemUI() {
        val decorView = window.decorView
        decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        // Set the content to appear under the system bars so that the
                        // content doesn't resize when the system bars hide and show.
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    /**
     * Static state shared across instances and kept for the life of the process. The last chosen
     * mode and theme survive leaving and reopening this screen, and both start as `standard`.
     */
    companion object {
        var graphicMode = GraphicMode.standard
        var gameMode = GameMode.standard
    }
}
