/*
 * Loads the sound flag and the player names from the shared preferences on create, and writes them
 * all back in onPause, so edits are saved however the screen is left. For each player, onPause
 * keeps the preferences and MainActivity's static fields in step. When a name is cleared, onPause
 * also removes that player from the games database.
 */
package fr.brinelia.ABMath

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText

/**
 * Sound on or off and the four players' names. What is set here is saved when the screen is left,
 * in "myDataStorage" and in MainActivity's fields.
 */
class OptionsActivity : Activity() {
    private lateinit var soundCheckBox: CheckBox
    private lateinit var nameFields: List<EditText>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.options)
        Fonctions.hideSystemUI(this)

        val pref = getSharedPreferences("myDataStorage", Context.MODE_PRIVATE)
        soundCheckBox = findViewById(R.id.soundCheckBox)
        // The box shows sound on while the stored flag says sound off, so each is the negation of
        // the other. With nothing stored, sound is on.
        soundCheckBox.isChecked = !pref.getBoolean("SOUNDOFF", false)
        nameFields = listOf(R.id.player1Name, R.id.player2Name, R.id.player3Name, R.id.player4Name).map { findViewById(it) }
        for ((index, field) in nameFields.withIndex()) {
            // A name is filled in only for a player flagged as defined. The four fields map to
            // players 1 to 4 by index.
            if (pref.getBoolean("joueur${index + 1}defined", false)) field.setText(pref.getString("joueur${index + 1}name", ""))
        }

        findViewById<Button>(R.id.backButton).setOnClickListener {
            Helper.playClickSound()
            finish()
        }
        AnalyticsHelper.logEventAnalytics(applicationContext, "optionsScreen", null)
    }

    override fun onPause() {
        super.onPause()
        val pref = getSharedPreferences("myDataStorage", Context.MODE_PRIVATE)
        val editor = pref.edit()
        MainActivity.SOUNDOFF = !soundCheckBox.isChecked
        editor.putBoolean("SOUNDOFF", MainActivity.SOUNDOFF)
        for ((index, field) in nameFields.withIndex()) {
            val player = index + 1
            // Surrounding spaces are trimmed, so a name made only of blanks counts as empty and
            // leaves the player undefined.
            val name = field.text.toString().trim()
            val defined = name.isNotEmpty()
            if (defined) {
                editor.putString("joueur${player}name", name)
            } else if (pref.getBoolean("joueur${player}defined", false)) {
                // A cleared name removes the player together with its stored games.
                DBAdapter(this).open().deletePlayer(pref.getString("joueur${player}name", ""))
                editor.remove("joueur${player}name")
            }
            // The flag is written in every case, so a player who was never defined and stays empty
            // is stored as false.
            editor.putBoolean("joueur${player}defined", defined)
            when (player) {
                1 -> { MainActivity.joueur1defined = defined; MainActivity.joueur1name = name }
                2 -> { MainActivity.joueur2defined = defined; MainActivity.joueur2name = name }
                3 -> { MainActivity.joueur3defined = defined; MainActivity.joueur3name = name }
                else -> { MainActivity.joueur4defined = defined; MainActivity.joueur4name = name }
            }
        }
        // apply writes in the background. The static fields set above already hold the new values
        // for the next screen.
        editor.apply()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) Fonctions.hideSystemUI(this)
    }
}
