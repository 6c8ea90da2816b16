package fr.brinelia.ABMath

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

/**
 * The best score of each calculation level, with the name of the player who made it, as the games
 * store them in "myDataStorage".
 */
class Highscores : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.highscores)
        Fonctions.hideSystemUI(this)

        val pref = getSharedPreferences("myDataStorage", Context.MODE_PRIVATE)
        val levels = resources.getStringArray(R.array.levels)
        val labels = listOf(R.id.highscore0, R.id.highscore1, R.id.highscore2, R.id.highscore3)
        for ((level, id) in labels.withIndex()) {
            // A level with no finished game yet shows its name alone.
            findViewById<TextView>(id).text = if (pref.contains("HScalculs${level}score")) {
                getString(R.string.highscoreline, levels[level], pref.getInt("HScalculs${level}score", 0), pref.getString("HScalculs${level}name", ""))
            } else {
                levels[level]
            }
        }

        findViewById<Button>(R.id.backButton).setOnClickListener {
            Helper.playClickSound()
            finish()
        }
        AnalyticsHelper.logEventAnalytics(applicationContext, "highscoresScreen", null)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) Fonctions.hideSystemUI(this)
    }
}
