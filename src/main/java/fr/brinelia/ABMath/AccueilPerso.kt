/*
 * An Android home-screen activity that resets shared game settings and sends each button tap to
 * another screen. onCreate wires every button to play a click sound and start an activity.
 * onResume sets the difficulty level from Parameters.fullVersionBought. onWindowFocusChanged runs
 * the entry animations and reapplies full-screen mode. The companion object holds public mutable
 * settings that any class in the app can read or change.
 */
package fr.brinelia.ABMath

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import fr.brinelia.ABMath.model.Parameters
import fr.brinelia.ABMath.model.appearFromLeft
import fr.brinelia.ABMath.model.appearFromRight

class AccueilPerso : Activity() {
    private val TAG = "AccueilPerso"
    private var fullversionButton: Button? = null
    private var choixdujeuButton: Button? = null
    private var bullesButton: Button? = null
    private var tablesButton: Button? = null
    private var historyButton: Button? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.accueilperso)
        hideSystemUI()

        val backButton: Button = findViewById(R.id.backButton)
        backButton.setOnClickListener {
            Helper.playClickSound()
            this@AccueilPerso.finish()
        }

        // Runs on every creation, so operand and table choices left from an earlier visit are
        // reset: the first two operand flags on, the last two off.
        avecoperande[0] = true
        avecoperande[1] = true
        avecoperande[2] = false
        avecoperande[3] = false
        // 0..12 covers all 13 slots of tablemode, so every table is cleared before index 2 alone
        // is selected.
        for (i in 0..12) tablemode[i] = false
        tablemode[2] = true

        choixdujeuButton = findViewById(R.id.choixdujeuButton)
        choixdujeuButton!!.setOnClickListener { choixdujeuButtonPressed() }
        bullesButton = findViewById(R.id.bullesButton)
        bullesButton?.setOnClickListener { bullesButtonPressed() }
        tablesButton = findViewById(R.id.tablesButton)
        tablesButton?.setOnClickListener { tablesButtonPressed() }

        // Each Intent is built once here and reused on every tap of its button.
        val optionsActivity = Intent(this@AccueilPerso, OptionsActivity::class.java)
        val optionsButton: Button = findViewById(R.id.optionsButton)
        optionsButton.setOnClickListener {
            Helper.playClickSound()
            val params = HashMap<String, String>()
            params["from"] = "accueilperso"
            AnalyticsHelper.logEventAnalytics(
                applicationContext,
                eventAnalyticsName = "options button pressed",
                params
            )
            startActivity(optionsActivity)
        }
        val fullVersionActivity = Intent(this@AccueilPerso, FullVersionActivity::class.java)
        fullversionButton = findViewById(R.id.fullversionButton)
        fullversionButton?.setOnClickListener {
            Helper.playClickSound()
            startActivity(fullVersionActivity)
        }
        val historyActivity = Intent(this@AccueilPerso, History::class.java)
        historyButton = findViewById(R.id.historyButton)
        historyButton?.setOnClickListener {
            Helper.playClickSound()
            startActivity(historyActivity)
        }
    }

    private fun choixdujeuButtonPressed() {
        Helper.playClickSound()
        val choixdujeuActivity = Intent(this@AccueilPerso, Choixdujeu::class.java)
        startActivity(choixdujeuActivity)
    }

    private fun bullesButtonPressed() {
        Helper.playClickSound()
        val choixdujeubulleActivity =
            Intent(this@AccueilPerso, Choixdujeubulle::class.java)
        startActivity(choixdujeubulleActivity)
    }

    private fun tablesButtonPressed() {
        Helper.playClickSound()
        val choixtablesActivity = Intent(this@AccueilPerso, Choixtables::class.java)
        startActivity(choixtablesActivity)
    }

    override fun onResume() {
        super.onResume()

        // onResume runs after onCreate and on each return, for example from FullVersionActivity,
        // so a purchase made there shows here. If not bought, the level is 0 and the button is
        // visible; if bought, the level is 1 and the button is hidden. INVISIBLE keeps the
        // button's layout space, so the other buttons do not shift.
        if (!Parameters.fullVersionBought) {
            fullversionButton?.visibility = View.VISIBLE
            niveaudifficulte = 0
        } else {
            fullversionButton?.visibility = View.INVISIBLE
            niveaudifficulte = 1
        }
    }

    /**
     * hasFocus is true at first display and after coming back. Reading each appear extension
     * property runs its getter on that button. Immersive flags can be cleared while system bars
     * show, so they are set again here.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            choixdujeuButton?.appearFromLeft
            bullesButton?.appearFromLeft
            tablesButton?.appearFromRight
            historyButton?.appearFromRight
            hideSystemUI()
        }
    }

    /**
     * With IMMERSIVE_STICKY, a swipe shows the bars only for a moment before they hide again. The
     * LAYOUT flags lay content out as if the bars were hidden, so it does not jump when they
     * appear.
     */
    private fun hideSystemUI() {
        val decorView = window.decorView
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * These values live as long as the process, not the activity, and survive finish and
     * recreation.
     */
    companion object {
        var trainingmode = false
        var niveaudifficulte = 0
        /**
         * Four operand flags, indices 0 to 3.
         */
        var avecoperande = BooleanArray(4)
        var tablemode = BooleanArray(13)
    }
}
