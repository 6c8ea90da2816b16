package fr.brinelia.ABMath

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

/**
 * The chosen tables to learn, one line for each product, with the multipliers that the games'
 * table mode draws: 1 to 10, and up to the table itself for 11 and 12.
 */
class Learntables : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learntables)
        Fonctions.hideSystemUI(this)

        val lines = ArrayList<String>()
        for (table in 2..12) {
            if (!AccueilPerso.tablemode[table]) continue
            for (k in 1..(if (table > 10) table else 10)) lines.add("$table x $k = ${table * k}")
        }
        findViewById<TextView>(R.id.tablesText).text = lines.joinToString("\n")

        findViewById<Button>(R.id.backButton).setOnClickListener {
            Helper.playClickSound()
            finish()
        }
        AnalyticsHelper.logEventAnalytics(applicationContext, "learnTablesScreen", null)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) Fonctions.hideSystemUI(this)
    }
}
