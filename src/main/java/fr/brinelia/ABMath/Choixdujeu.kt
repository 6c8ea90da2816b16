/*
 * Lets the player choose a difficulty level, a set of arithmetic operations and a question style
 * before starting a game. Every choice is kept in shared static state on AccueilPerso, not in this
 * activity. onCreate wires the click listeners, which write niveaudifficulte, the four
 * avecoperande flags and trainingmode, while the marker ImageViews show what is selected. On each
 * onResume, setupButtonsGrayscale first forces the lite-mode defaults into that shared state, and
 * then setupTours redraws the markers from it. Locked options open the full-version activity
 * instead of changing state, and the entrance animations run once, on the first window focus.
 */
package fr.brinelia.ABMath

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import fr.brinelia.ABMath.model.Parameters
import fr.brinelia.ABMath.model.appearFromLeft
import fr.brinelia.ABMath.model.appearFromRight
import java.util.HashMap

/**
 * systemUiVisibility and the two-argument setButton(String, listener) form used here are
 * deprecated APIs.
 */
@Suppress("DEPRECATION")
class Choixdujeu : Activity() {
    /**
     * Guards animateButtons so the entrance animations run only on this instance's first focus
     * gain, not each time focus returns from a dialog or another activity.
     */
    private var isFirstAnimation: Boolean = true
    /**
     * These nullable buttons are assigned once in onCreate and dereferenced with !! there and in
     * setupButtonsGrayscale, so onCreate must run before either use.
     */
    private var multiButton: Button? = null
    private var divisionButton: Button? = null
    private var soustractionButton: Button? = null
    private var additionButton: Button? = null
    private var bclockbutton: Button? = null
    private var QCMButton: Button? = null
    private var clavierButton: Button? = null
    private var facileButton: Button? = null
    private var moyenButton: Button? = null
    private var difficileButton: Button? = null
    private var expertButton: Button? = null

    /**
     * Marker images, one per operation and one per difficulty level. Their visibility is the
     * on-screen copy of AccueilPerso.avecoperande and niveaudifficulte: setupTours redraws them
     * and the click listeners change them directly.
     */
    private lateinit var touraddition: ImageView
    private lateinit var toursoustraction: ImageView
    private lateinit var tourdivision: ImageView
    private lateinit var tourmulti: ImageView
    private lateinit var tourfacile: ImageView
    private lateinit var tourmoyen: ImageView
    private lateinit var tourdifficile: ImageView
    private lateinit var tourexpert: ImageView


    /**
     * Shows a dialog titled with the oneoperation string; the empty OK handler only closes it, and
     * nothing is started.
     */
    private fun thealert() {
        val dialog = AlertDialog.Builder(this).create()
        dialog.setTitle(getString(R.string.oneoperation))
        dialog.setButton("OK") { _, _ -> }
        dialog.show()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        hideSystemUI()

        setContentView(R.layout.choixdujeu)

        val context = this
        // Each intent is built once and reused by every click on its button, so each press
        // launches from the same intent.
        val intentJeuQCM = Intent(context, JeuQCM::class.java)
        val intentJeuCalcul = Intent(context, JeuCalcul::class.java)
        val intentFullVersion = Intent(context, FullVersionActivity::class.java)

        facileButton = findViewById(R.id.facileButton)
        moyenButton = findViewById(R.id.moyenButton)
        difficileButton = findViewById(R.id.difficileButton)
        expertButton = findViewById(R.id.expertButton)
        additionButton = findViewById(R.id.additionButton)
        soustractionButton = findViewById(R.id.soustractionButton)
        multiButton = findViewById(R.id.multiButton)
        divisionButton = findViewById(R.id.divisionButton)
        QCMButton = findViewById(R.id.QCMButton)
        clavierButton = findViewById(R.id.clavierButton)
        bclockbutton = findViewById(R.id.clockbutton)

        tourfacile = findViewById(R.id.tourfacile)
        tourmoyen = findViewById(R.id.tourmoyen)
        tourdifficile = findViewById(R.id.tourdifficile)
        tourexpert = findViewById(R.id.tourexpert)

        touraddition = findViewById(R.id.touraddition)
        toursoustraction = findViewById(R.id.toursoustraction)
        tourmulti = findViewById(R.id.tourmulti)
        tourdivision = findViewById(R.id.tourdivision)

        val trainingbarre = findViewById<ImageView>(R.id.trainingbarre)

        // MARK : set buttons actions

        QCMButton!!.setOnClickListener {
            Helper.playClickSound()
            // A game needs at least one operation, so if all four avecoperande flags are false
            // (addition, subtraction, multiplication and division, in index order) only the dialog
            // appears. In lite mode without more_content_in_lite, this happens once addition is
            // unticked.
            if (!AccueilPerso.avecoperande[0] && !AccueilPerso.avecoperande[1] && !AccueilPerso.avecoperande[2] && !AccueilPerso.avecoperande[3]) {
                thealert()
            } else {
                startActivity(intentJeuQCM)
            }
        }
        clavierButton!!.setOnClickListener {
            Helper.playClickSound()
            if (!AccueilPerso.avecoperande[0] && !AccueilPerso.avecoperande[1] && !AccueilPerso.avecoperande[2] && !AccueilPerso.avecoperande[3]) {
                thealert()
            } else {
                startActivity(intentJeuCalcul)
            }
        }

        // Easy is free in every mode. Each level listener hides the other three markers, so
        // exactly one level marker shows, and stores the level as 0 to 3.
        facileButton!!.setOnClickListener {
            Helper.playClickSound()
            tourfacile.visibility = View.VISIBLE
            tourmoyen.visibility = View.INVISIBLE
            tourdifficile.visibility = View.INVISIBLE
            tourexpert.visibility = View.INVISIBLE
            AccueilPerso.niveaudifficulte = 0
        }

        moyenButton!!.setOnClickListener {
            Helper.playClickSound()
            // Medium and subtraction unlock with either the full version or more_content_in_lite,
            // while hard, expert, multiplication and division need fullVersionBought alone.
            if (!Parameters.fullVersionBought && !Parameters.more_content_in_lite) {
                startActivity(intentFullVersion)
            } else {
                tourfacile.visibility = View.INVISIBLE
                tourmoyen.visibility = View.VISIBLE
                tourdifficile.visibility = View.INVISIBLE
                tourexpert.visibility = View.INVISIBLE
                AccueilPerso.niveaudifficulte = 1
            }
        }

        difficileButton!!.setOnClickListener {
            Helper.playClickSound()
            if (!Parameters.fullVersionBought) {
                startActivity(intentFullVersion)
            } else {
                tourfacile.visibility = View.INVISIBLE
                tourmoyen.visibility = View.INVISIBLE
                tourdifficile.visibility = View.VISIBLE
                tourexpert.visibility = View.INVISIBLE
                AccueilPerso.niveaudifficulte = 2
            }
        }

        expertButton!!.setOnClickListener {
            Helper.playClickSound()
            if (!Parameters.fullVersionBought) {
                startActivity(intentFullVersion)
            } else {
                tourfacile.visibility = View.INVISIBLE
                tourmoyen.visibility = View.INVISIBLE
                tourdifficile.visibility = View.INVISIBLE
                tourexpert.visibility = View.VISIBLE
                AccueilPerso.niveaudifficulte = 3
            }
        }

        // Operation buttons toggle rather than select, and the marker's current visibility decides
        // the new flag, so the marker and avecoperande[0] flip together. For example, a visible
        // marker becomes invisible and the flag becomes false.
        additionButton!!.setOnClickListener {
            Helper.playClickSound()
            if (touraddition.visibility == View.VISIBLE) {
                touraddition.visibility = View.INVISIBLE
                AccueilPerso.avecoperande[0] = false
            } else {
                touraddition.visibility = View.VISIBLE
                AccueilPerso.avecoperande[0] = true
            }
        }

        soustractionButton!!.setOnClickListener {
            Helper.playClickSound()
            if (!Parameters.fullVersionBought && !Parameters.more_content_in_lite) {
                startActivity(intentFullVersion)
            } else {
                if (toursoustraction.visibility == View.VISIBLE) {
                    toursoustraction.visibility = View.INVISIBLE
                    AccueilPerso.avecoperande[1] = false
                } else {
                    toursoustraction.visibility = View.VISIBLE
                    AccueilPerso.avecoperande[1] = true
                }
            }
        }

        multiButton!!.setOnClickListener {
            Helper.playClickSound()
            if (!Parameters.fullVersionBought) {
                startActivity(intentFullVersion)
            } else {
                if (tourmulti.visibility == View.VISIBLE) {
                    tourmulti.visibility = View.INVISIBLE
                    AccueilPerso.avecoperande[2] = false
                } else {
                    tourmulti.visibility = View.VISIBLE
                    AccueilPerso.avecoperande[2] = true
                }
            }
        }

        divisionButton!!.setOnClickListener {
            Helper.playClickSound()
            if (!Parameters.fullVersionBought) {
                startActivity(intentFullVersion)
            } else {
                if (tourdivision.visibility == View.VISIBLE) {
                    tourdivision.visibility = View.INVISIBLE
                    AccueilPerso.avecoperande[3] = false
                } else {
                    tourdivision.visibility = View.VISIBLE
                    AccueilPerso.avecoperande[3] = true
                }
            }
        }

        // The training bar and trainingmode are flipped separately here; onResume sets the bar
        // from trainingmode each time, which brings them back in step.
        bclockbutton!!.setOnClickListener {
            Helper.playClickSound()

            Fonctions.toggleVisibility(trainingbarre)

            AccueilPerso.trainingmode = !AccueilPerso.trainingmode
            AnalyticsHelper.logEventAnalytics(applicationContext, "trainingmode button", null)
            FirebaseHelper.getShared()
                .playerIncrementKey(applicationContext, "trainingmodeButtonPressed")
        }

        val options = Intent(context, OptionsActivity::class.java)
        findViewById<Button>(R.id.optionsButton).setOnClickListener {
            Helper.playClickSound()
            // Sends which screen opened the options along with the event before launching them.
            val params = HashMap<String, String>()
            params["from"] = "ChoixCalcul"
            AnalyticsHelper.logEventAnalytics(applicationContext, "options button pressed", params)
            startActivity(options)
        }

        findViewById<Button>(R.id.backButton).setOnClickListener {
            Helper.playClickSound()
            finish()
        }

        // MARK : gestion aide

        val helpbutton: Button = findViewById(R.id.fondgrisButton)
        val texte1: TextView = findViewById(R.id.text1)
        val texte2: TextView = findViewById(R.id.text2)
        val texte3: TextView = findViewById(R.id.text3)

        // Dismissing the help overlay adds one to a persisted counter, and the overlay shows
        // whenever that counter is at most 1. For example, the first dismissal stores 1 and the
        // next creation shows the overlay again; the second dismissal stores 2 and it stays
        // hidden.
        helpbutton.setOnClickListener {
            val settings = getSharedPreferences("myDataStorage", Context.MODE_PRIVATE)
            val editor = settings.edit()
            val counter = settings.getInt("helpChoixdujeuShown", 0) + 1
            editor.putInt("helpChoixdujeuShown", counter)
            // apply writes to disk asynchronously, but a later read of the same preferences in
            // this process already sees the new count.
            editor.apply()

            helpbutton.visibility = View.INVISIBLE
            texte1.visibility = View.INVISIBLE
            texte2.visibility = View.INVISIBLE
            texte3.visibility = View.INVISIBLE
        }

        val settings = getSharedPreferences("myDataStorage", Context.MODE_PRIVATE)
        val counter = settings.getInt("helpChoixdujeuShown", 0)

        if (counter > 1) {
            helpbutton.visibility = View.INVISIBLE
            texte1.visibility = View.INVISIBLE
            texte2.visibility = View.INVISIBLE
            texte3.visibility = View.INVISIBLE
        } else {
            helpbutton.visibility = View.VISIBLE
            texte1.visibility = View.VISIBLE
            texte2.visibility = View.VISIBLE
            texte3.visibility = View.VISIBLE
        }

        // Clears all thirteen tablemode entries, indices 0 through 12, each time this screen is
        // created, so games started from here see every entry false.
        for (i in 0..12) {
            AccueilPerso.tablemode[i] = false
        }

        // Logged once per creation of the screen, not per resume.
        AnalyticsHelper.logEventAnalytics(context, "choixCalculsScreen", null)
        FirebaseHelper.getShared().playerIncrementKey(context, "choixCalculsScreen")

    }

    /**
     * In lite mode (fullVersionBought false), resets the operations to addition only, dims the
     * locked buttons to background alpha 50 of 255 and sets the operation markers to match. With
     * more_content_in_lite it then also turns subtraction on and restores full alpha on medium and
     * subtraction. When the full version is bought it changes nothing, so the player's choices
     * stand. Because it runs on every onResume, any operation change made in lite mode is replaced
     * by these defaults when the screen returns.
     */
    private fun setupButtonsGrayscale() {
        // mode light
        if (!Parameters.fullVersionBought) {
            AccueilPerso.avecoperande[0] = true
            AccueilPerso.avecoperande[1] = false
            AccueilPerso.avecoperande[2] = false
            AccueilPerso.avecoperande[3] = false

            moyenButton!!.background.alpha = 50
            difficileButton!!.background.alpha = 50
            expertButton!!.background.alpha = 50
            soustractionButton!!.background.alpha = 50
            divisionButton!!.background.alpha = 50
            multiButton!!.background.alpha = 50

            touraddition.visibility = View.VISIBLE
            toursoustraction.visibility = View.INVISIBLE
            tourmulti.visibility = View.INVISIBLE
            tourdivision.visibility = View.INVISIBLE

            if (Parameters.more_content_in_lite) {
                AccueilPerso.avecoperande[1] = true
                toursoustraction.visibility = View.VISIBLE
                moyenButton!!.background.alpha = 255
                soustractionButton!!.background.alpha = 255
            }
        }
    }

    /**
     * Rebuilds all eight markers from the shared state: it hides each one, then shows those whose
     * operation flag is set and the one matching niveaudifficulte. A level outside 0 to 3 leaves
     * no level marker visible.
     */
    private fun setupTours() {
        touraddition.visibility = View.INVISIBLE
        toursoustraction.visibility = View.INVISIBLE
        tourmulti.visibility = View.INVISIBLE
        tourdivision.visibility = View.INVISIBLE

        if (AccueilPerso.avecoperande[0]) {
            touraddition.visibility = View.VISIBLE
        }

        if (AccueilPerso.avecoperande[1]) {
            toursoustraction.visibility = View.VISIBLE
        }

        if (AccueilPerso.avecoperande[2]) {
            tourmulti.visibility = View.VISIBLE
        }

        if (AccueilPerso.avecoperande[3]) {
            tourdivision.visibility = View.VISIBLE
        }

        tourfacile.visibility = View.INVISIBLE
        tourmoyen.visibility = View.INVISIBLE
        tourdifficile.visibility = View.INVISIBLE
        tourexpert.visibility = View.INVISIBLE

        if (AccueilPerso.niveaudifficulte == 0) {
            tourfacile.visibility = View.VISIBLE
        }

        if (AccueilPerso.niveaudifficulte == 1) {
            tourmoyen.visibility = View.VISIBLE
        }

        if (AccueilPerso.niveaudifficulte == 2) {
            tourdifficile.visibility = View.VISIBLE
        }

        if (AccueilPerso.niveaudifficulte == 3) {
            tourexpert.visibility = View.VISIBLE
        }

    }

    /**
     * Order matters here: setupButtonsGrayscale may rewrite avecoperande, so setupTours must run
     * after it to draw the final values. The training bar is looked up again because in onCreate
     * it is only a local.
     */
    override fun onResume() {
        val trainingbarre = findViewById<ImageView>(R.id.trainingbarre)
        super.onResume()
        setupButtonsGrayscale()
        if (AccueilPerso.trainingmode) {
            trainingbarre.visibility = View.VISIBLE
        } else {
            trainingbarre.visibility = View.INVISIBLE
        }
        setupTours()
    }

    private fun animateButtons() {
        // Only buttons usable in the current mode animate, so locked, dimmed buttons stay still.
        // Each extension property is read for its effect, and the safe call skips any button that
        // is still null.
        if (Parameters.fullVersionBought) {
            moyenButton?.appearFromRight
            expertButton?.appearFromRight
            divisionButton?.appearFromRight
            multiButton?.appearFromRight

            difficileButton?.appearFromLeft
            soustractionButton?.appearFromLeft
        } else {
            if (Parameters.more_content_in_lite) {
                moyenButton?.appearFromRight
                soustractionButton?.appearFromLeft
            }
        }

        facileButton?.appearFromLeft
        additionButton?.appearFromLeft

        clavierButton?.appearFromLeft
        bclockbutton?.appearFromLeft

        QCMButton?.appearFromRight
    }

    /**
     * Hiding is applied again on every focus gain because the system bars can reappear while the
     * window lacks focus, for example while the alert dialog is open.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            if (isFirstAnimation) {
                animateButtons()
                isFirstAnimation = false
            }
            hideSystemUI()
        }
    }

    // This snippet hides the system bars.
    private fun hideSystemUI() {
        // The LAYOUT flags lay out the content as if the bars were absent, so it does not shift
        // when they toggle. IMMERSIVE_STICKY lets a swipe show the bars briefly without clearing
        // the hide flags.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or // hide nav bar
            View.SYSTEM_UI_FLAG_FULLSCREEN or // hide status bar
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}
