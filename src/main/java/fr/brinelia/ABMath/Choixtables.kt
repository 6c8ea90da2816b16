/*
 * Lets the player pick which multiplication tables (2 to 12) to practise, then launches either a
 * multiple-choice game or a keyboard-entry game. Each table button flips a flag in the shared
 * AccueilPerso.tablemode array and toggles the matching tour image beside it. Tables other than 2
 * and 5 instead open FullVersionActivity while Parameters.fullVersionBought is false. onResume
 * redraws the images and dims locked buttons from that shared state, and the first window focus
 * plays the entry animation once. Both play buttons switch AccueilPerso.avecoperande to
 * multiplication only and refuse to start while no table is selected.
 */
package fr.brinelia.ABMath

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.ImageView
import fr.brinelia.ABMath.model.Parameters
import fr.brinelia.ABMath.model.appearFromLeft
import fr.brinelia.ABMath.model.appearFromRight

class Choixtables : Activity() {

    /**
     * Both play buttons are looked up and wired in onCreate; they are held nullable, so every use
     * goes through a safe call.
     */
    private var qcmButton: Button? = null
    private var clavierButton: Button? = null
    /**
     * Table buttons, where the number in the name is the table and also its index in
     * AccueilPerso.tablemode. setupButtonsGrayscale and animateButtons reach them after onCreate
     * has assigned them.
     */
    private var button2: Button? = null
    private var button3: Button? = null
    private var button4: Button? = null
    private var button5: Button? = null
    private var button6: Button? = null
    private var button7: Button? = null
    private var button8: Button? = null
    private var button9: Button? = null
    private var button10: Button? = null
    private var button11: Button? = null
    private var button12: Button? = null

    /**
     * Selection markers, one per table. They are assigned in onCreate, which runs before onResume
     * calls setupTours, so they are always initialised when read there.
     */
    private lateinit var tour2: ImageView
    private lateinit var tour3: ImageView
    private lateinit var tour4: ImageView
    private lateinit var tour5: ImageView
    private lateinit var tour6: ImageView
    private lateinit var tour7: ImageView
    private lateinit var tour8: ImageView
    private lateinit var tour9: ImageView
    private lateinit var tour10: ImageView
    private lateinit var tour11: ImageView
    private lateinit var tour12: ImageView

    /**
     * Lets animateButtons run only on the first focus gain of this instance. Later focus gains,
     * such as returning from a dialog or another activity, only reapply the immersive flags.
     */
    private var isFirstAnimation = true

    // alerte : aucune table choisie
    private fun thealert() {
        // Shown when a play button is pressed with no table selected. The OK handler is empty, so
        // the dialog only dismisses and no game starts.
        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.setTitle(this.getString(R.string.chooseonenumber))
        alertDialog.setButton("OK") { _, _ -> }
        alertDialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Immersive flags are set at creation and again on every focus gain in
        // onWindowFocusChanged, so the bars stay hidden after they have been revealed.
        hideSystemUI()
        setContentView(R.layout.choixtables)
        val trainingbarre = this.findViewById<ImageView>(R.id.trainingbarre)

        val backbutton = this.findViewById<Button>(R.id.backButton)

        val clockbutton = this.findViewById<Button>(R.id.clockbutton)
        // Flips the training bar and AccueilPerso.trainingmode together. The two stay in step
        // because onResume first sets the bar's visibility from the flag.
        clockbutton.setOnClickListener {
            Fonctions.toggleVisibility(trainingbarre)
            AccueilPerso.trainingmode = !AccueilPerso.trainingmode
            AnalyticsHelper.logEventAnalytics(applicationContext, "trainingmode button", null)
        }

        //intent
        val context: Context = this
        // Intents are built once and reused on every click.
        val playclavier = Intent(context, JeuCalcul::class.java)
        val learnpage = Intent(context, Learntables::class.java)
        val versionPleine = Intent(context, FullVersionActivity::class.java)
        val playqcm = Intent(context, JeuQCM::class.java)

        //back
        backbutton.setOnClickListener {
            Helper.playClickSound()
            finish()
        }

        // Table 2 is never locked: it toggles with no purchase check.
        tour2 = this.findViewById(R.id.tour2)
        button2 = this.findViewById<Button>(R.id.Button2)
        button2?.setOnClickListener {
            Helper.playClickSound()
            // The flag flip and the image toggle must stay paired. setupTours later rebuilds the
            // image from the flag, so a mismatch would show up on the next resume.
            AccueilPerso.tablemode[2] = !AccueilPerso.tablemode[2]
            Fonctions.toggleVisibility(tour2)
        }

        tour3 = this.findViewById(R.id.tour3)
        button3 = this.findViewById<Button>(R.id.Button3)
        button3?.setOnClickListener {
            Helper.playClickSound()

            // Locked case: opens the purchase screen and leaves the selection unchanged. The
            // button stays clickable even though setupButtonsGrayscale draws it dimmed.
            if (!Parameters.fullVersionBought)
                startActivity(versionPleine)
            else {
                AccueilPerso.tablemode[3] = !AccueilPerso.tablemode[3]
                Fonctions.toggleVisibility(tour3)
            }
        }

        tour4 = this.findViewById(R.id.tour4)
        button4 = this.findViewById<Button>(R.id.Button4)
        button4?.setOnClickListener {
            Helper.playClickSound()

            if (!Parameters.fullVersionBought)
                startActivity(versionPleine)
            else {
                AccueilPerso.tablemode[4] = !AccueilPerso.tablemode[4]
                Fonctions.toggleVisibility(tour4)
            }
        }

        // Table 5 is also free, like table 2.
        tour5 = this.findViewById(R.id.tour5)
        button5 = this.findViewById<Button>(R.id.Button5)
        button5?.setOnClickListener {
            Helper.playClickSound()
            AccueilPerso.tablemode[5] = !AccueilPerso.tablemode[5]
            Fonctions.toggleVisibility(tour5)
        }

        tour6 = this.findViewById(R.id.tour6)
        button6 = this.findViewById<Button>(R.id.Button6)
        button6?.setOnClickListener {
            Helper.playClickSound()

            if (!Parameters.fullVersionBought)
                startActivity(versionPleine)
            else {
                AccueilPerso.tablemode[6] = !AccueilPerso.tablemode[6]
                Fonctions.toggleVisibility(tour6)
            }
        }

        tour7 = this.findViewById(R.id.tour7)
        button7 = this.findViewById<Button>(R.id.Button7)
        button7?.setOnClickListener {
            Helper.playClickSound()

            if (!Parameters.fullVersionBought)
                startActivity(versionPleine)
            else {
                AccueilPerso.tablemode[7] = !AccueilPerso.tablemode[7]
                Fonctions.toggleVisibility(tour7)
            }
        }

        tour8 = this.findViewById(R.id.tour8)
        button8 = this.findViewById<Button>(R.id.Button8)
        button8?.setOnClickListener {
            Helper.playClickSound()

            if (!Parameters.fullVersionBought)
                startActivity(versionPleine)
            else {
                AccueilPerso.tablemode[8] = !AccueilPerso.tablemode[8]
                Fonctions.toggleVisibility(tour8)
            }
        }

        tour9 = this.findViewById(R.id.tour9)
        button9 = this.findViewById<Button>(R.id.Button9)
        button9?.setOnClickListener {
            Helper.playClickSound()

            if (!Parameters.fullVersionBought)
                startActivity(versionPleine)
            else {
                AccueilPerso.tablemode[9] = !AccueilPerso.tablemode[9]
                Fonctions.toggleVisibility(tour9)
            }
        }

        tour10 = this.findViewById(R.id.tour10)
        button10 = this.findViewById<Button>(R.id.Button10)
        button10?.setOnClickListener {
            Helper.playClickSound()

            if (!Parameters.fullVersionBought)
                startActivity(versionPleine)
            else {
                AccueilPerso.tablemode[10] = !AccueilPerso.tablemode[10]
                Fonctions.toggleVisibility(tour10)
            }
        }

        tour11 = this.findViewById(R.id.tour11)
        button11 = this.findViewById<Button>(R.id.Button11)
        button11?.setOnClickListener {
            Helper.playClickSound()

            if (!Parameters.fullVersionBought)
                startActivity(versionPleine)
            else {
                AccueilPerso.tablemode[11] = !AccueilPerso.tablemode[11]
                Fonctions.toggleVisibility(tour11)
            }
        }

        tour12 = this.findViewById(R.id.tour12)
        button12 = this.findViewById<Button>(R.id.Button12)
        button12?.setOnClickListener {
            Helper.playClickSound()

            if (!Parameters.fullVersionBought)
                startActivity(versionPleine)
            else {
                AccueilPerso.tablemode[12] = !AccueilPerso.tablemode[12]
                Fonctions.toggleVisibility(tour12)
            }
        }

        qcmButton = this.findViewById<Button>(R.id.QCMButton)
        clavierButton = this.findViewById<Button>(R.id.clavierButton)

        //pour les tables on active automatiquement la multiplication
        qcmButton?.setOnClickListener {
            Helper.playClickSound()
            // Slot 0 of tablemode is set true on every play tap and is never cleared in this
            // activity. Slots 2 to 12 hold the table selections.
            AccueilPerso.tablemode[0] = true
            // The operator flags are written before the empty-selection check, so they change even
            // when the alert is shown and no game starts.
            AccueilPerso.avecoperande[0] = false //add
            AccueilPerso.avecoperande[1] = false //sub
            AccueilPerso.avecoperande[2] = true //time
            AccueilPerso.avecoperande[3] = false //div

            // Checks the table slots 2 to 12 only. Example: with just table 7 selected,
            // tablemode[7] is true, the whole condition is false, and JeuQCM starts. With none
            // selected, the alert appears instead.
            if (!AccueilPerso.tablemode[2] && !AccueilPerso.tablemode[3] && !AccueilPerso.tablemode[4] && !AccueilPerso.tablemode[5] && !AccueilPerso.tablemode[6] && !AccueilPerso.tablemode[7] && !AccueilPerso.tablemode[8] && !AccueilPerso.tablemode[9] && !AccueilPerso.tablemode[10] && !AccueilPerso.tablemode[11] && !AccueilPerso.tablemode[12])
                this.thealert()

            else
                startActivity(playqcm)

        }

        // Same setup and same check as the multiple-choice button, but it launches JeuCalcul.
        clavierButton?.setOnClickListener {
            Helper.playClickSound()
            AccueilPerso.tablemode[0] = true
            AccueilPerso.avecoperande[0] = false //add
            AccueilPerso.avecoperande[1] = false //sub
            AccueilPerso.avecoperande[2] = true //time
            AccueilPerso.avecoperande[3] = false //div

            if (!AccueilPerso.tablemode[2] && !AccueilPerso.tablemode[3] && !AccueilPerso.tablemode[4] && !AccueilPerso.tablemode[5] && !AccueilPerso.tablemode[6] && !AccueilPerso.tablemode[7] && !AccueilPerso.tablemode[8] && !AccueilPerso.tablemode[9] && !AccueilPerso.tablemode[10] && !AccueilPerso.tablemode[11] && !AccueilPerso.tablemode[12])
                this.thealert()
            else
                startActivity(playclavier)
        }

        val optionspagestart = Intent(context, OptionsActivity::class.java)
        val optionsButton = this.findViewById<Button>(R.id.optionsButton)
        optionsButton.setOnClickListener {
            Helper.playClickSound()
            // Records which screen opened the options, as the "from" parameter of the analytics
            // event.
            val eventsParams = HashMap<String, String>()
            eventsParams["from"] = "ChoixTables"
            AnalyticsHelper.logEventAnalytics(applicationContext, "options button pressed", eventsParams)
            startActivity(optionspagestart)
        }

        val trainingbutton = this.findViewById<Button>(R.id.trainingButton)
        trainingbutton.setOnClickListener {
            Helper.playClickSound()
            startActivity(learnpage)
        }

        // The difficulty level is reset to 0 each time this screen is created.
        AccueilPerso.niveaudifficulte = 0

        AnalyticsHelper.logEventAnalytics(context, "choixTablesScreen", null)
        // Counts visits to this screen under the "choixTablesScreen" key through FirebaseHelper's
        // shared instance.
        FirebaseHelper.getShared().playerIncrementKey(context, "choixTablesScreen")
    }


    private fun setupTours() {
        // Rebuilds every marker from the shared flags, so selections changed outside this screen
        // show on return. INVISIBLE keeps each marker's layout space, so the grid does not shift.
        tour2.visibility = if (AccueilPerso.tablemode[2]) View.VISIBLE else View.INVISIBLE
        tour3.visibility = if (AccueilPerso.tablemode[3]) View.VISIBLE else View.INVISIBLE
        tour4.visibility = if (AccueilPerso.tablemode[4]) View.VISIBLE else View.INVISIBLE
        tour5.visibility = if (AccueilPerso.tablemode[5]) View.VISIBLE else View.INVISIBLE
        tour6.visibility = if (AccueilPerso.tablemode[6]) View.VISIBLE else View.INVISIBLE
        tour7.visibility = if (AccueilPerso.tablemode[7]) View.VISIBLE else View.INVISIBLE
        tour8.visibility = if (AccueilPerso.tablemode[8]) View.VISIBLE else View.INVISIBLE
        tour9.visibility = if (AccueilPerso.tablemode[9]) View.VISIBLE else View.INVISIBLE
        tour10.visibility = if (AccueilPerso.tablemode[10]) View.VISIBLE else View.INVISIBLE
        tour11.visibility = if (AccueilPerso.tablemode[11]) View.VISIBLE else View.INVISIBLE
        tour12.visibility = if (AccueilPerso.tablemode[12]) View.VISIBLE else View.INVISIBLE
    }

    private fun setupButtonsGrayscale() {
        // Uses a fixed-alpha animation with zero duration and fillAfter so the dimming persists.
        // Locked buttons are drawn at 0.2 opacity, and bought ones at 1.0. Running this on every
        // resume undims the buttons right after a purchase is made in FullVersionActivity.
        var buttonsAlpha: AlphaAnimation = AlphaAnimation(1f, 1f)
        if (!Parameters.fullVersionBought) {
            buttonsAlpha = AlphaAnimation(0.2f, 0.2f)
        }

        buttonsAlpha.duration = 0
        buttonsAlpha.fillAfter = true

        // Buttons 2 and 5 are left out because they are never locked.
        button3?.startAnimation(buttonsAlpha)
        button4?.startAnimation(buttonsAlpha)
        button6?.startAnimation(buttonsAlpha)
        button7?.startAnimation(buttonsAlpha)
        button8?.startAnimation(buttonsAlpha)
        button9?.startAnimation(buttonsAlpha)
        button10?.startAnimation(buttonsAlpha)
        button11?.startAnimation(buttonsAlpha)
        button12?.startAnimation(buttonsAlpha)
    }

    private fun animateButtons() {
        // The appearFromLeft and appearFromRight extension properties are read only for their
        // effect. Locked buttons are skipped, so without the full version only buttons 2 and 5
        // animate. Buttons 3, 6 and 9 are not animated in either case.
        if (Parameters.fullVersionBought) {
            button8?.appearFromLeft
            button11?.appearFromLeft
            button4?.appearFromRight
            button7?.appearFromRight
            button10?.appearFromRight
            button12?.appearFromRight
        }
        button2?.appearFromLeft
        button5?.appearFromLeft
    }

    public override fun onResume() {
        Log.w("choixtables", "onResume")
        // The bar is fetched here as well as in onCreate, because onCreate kept it only in a local
        // variable.
        val trainingbarre = findViewById<ImageView>(R.id.trainingbarre)
        super.onResume()

        // Syncs the bar with the flag, which the clock button's toggle in onCreate relies on.
        if (AccueilPerso.trainingmode)
            trainingbarre.visibility = View.VISIBLE
        else
            trainingbarre.visibility = View.INVISIBLE

        // Both refreshes run after super.onResume, once the tour fields and buttons were assigned
        // in onCreate.
        setupTours()
        setupButtonsGrayscale()
    }


    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        Log.w("choixtables", "onWindowFocusedChanged, hasFocus=$hasFocus")

        // Focus loss is ignored. Animation and immersive mode are applied only when the window
        // gains focus, which happens after the layout is shown.
        if (hasFocus) {
            if (isFirstAnimation) {
                animateButtons()
                isFirstAnimation = false
            }
            hideSystemUI()
        }
    }

    private fun hideSystemUI() {
        // Enables sticky immersive mode.
        val decorView = window.decorView
        // With the sticky flag, a swipe reveals the bars only briefly before they hide again on
        // their own.
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide the nav bar and status bar
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }


}
