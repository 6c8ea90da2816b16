/*
 * Builds one text line for each stored game row and shows the lines in a plain ListView. onCreate
 * reads the rows through DBAdapter and formats each with the historyline string. It closes the
 * cursor and the database before the list is set, so the adapter holds only finished strings.
 */
package fr.brinelia.ABMath

import android.app.Activity
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView

/**
 * The playing player's games, newest first: date, score, right and wrong answers, level and stars.
 */
class History : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.history)
        Fonctions.hideSystemUI(this)

        val levels = resources.getStringArray(R.array.levels)
        val games = ArrayList<String>()
        val db = DBAdapter(this).open()
        val cursor = db.getGames(false)
        while (cursor.moveToNext()) {
            // Reads a column by name as text. getColumnIndexOrThrow makes a missing column fail at
            // once instead of reading a wrong index.
            fun column(name: String) = cursor.getString(cursor.getColumnIndexOrThrow(name))
            // The stored exercise type is used as an index into the levels array: a type of 2
            // shows levels[2].
            games.add(getString(R.string.historyline, column(DBAdapter.KEY_DATE), column(DBAdapter.KEY_SCORE),
                column(DBAdapter.KEY_NBBONNES), column(DBAdapter.KEY_NBMAUVAISES),
                levels[column(DBAdapter.KEY_TYPEEXERCICE).toInt()], column(DBAdapter.KEY_NBETOILES)))
        }
        cursor.close()
        db.close()
        findViewById<ListView>(R.id.historyList).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, games)

        findViewById<Button>(R.id.backButton).setOnClickListener {
            Helper.playClickSound()
            finish()
        }
        AnalyticsHelper.logEventAnalytics(applicationContext, "historyScreen", null)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) Fonctions.hideSystemUI(this)
    }
}
