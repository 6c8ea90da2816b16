/*
 * Drives the home, options, walkthrough, highscores and history screens through the shared test
 * helpers. It checks that a player named in options gets a home button, that clearing the name
 * hides the button and deletes that player's games, that the walkthrough appears on the second
 * launch only, and that scores and history are kept per player.
 */
package fr.brinelia.ABMath

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayersTest {
    /**
     * Counts the rows from getGames(true) whose player column equals the name; it opens its own
     * DBAdapter and closes it after the scan.
     */
    private fun gamesOf(player: String): Int {
        val db = DBAdapter(org.robolectric.RuntimeEnvironment.getApplication()).open()
        val cursor = db.getGames(true)
        var count = 0
        while (cursor.moveToNext()) if (cursor.getString(cursor.getColumnIndexOrThrow(DBAdapter.KEY_PLAYER)) == player) count++
        db.close()
        return count
    }

    /**
     * The steps follow the system's order: the home screen pauses before options is built from the
     * started intent, options must be finishing after the back button, and it is torn down before
     * home resumes. The later assertions read the home buttons only after that resume.
     */
    private fun editPlayers(home: org.robolectric.android.controller.ActivityController<MainActivity>, edit: (OptionsActivity) -> Unit) {
        home.get().click(R.id.optionsButton)
        home.pause()
        val options = home.get().nextScreen<OptionsActivity>()
        edit(options.get())
        options.get().click(R.id.backButton)
        assertTrue(options.get().isFinishing)
        options.pause().stop().destroy()
        home.resume()
    }

    @Test
    fun optionsAddAndRemovePlayersAndTurnTheSoundOff() {
        val home = startHome()
        editPlayers(home) {
            it.findViewById<EditText>(R.id.player2Name).setText("Lea")
            it.findViewById<CheckBox>(R.id.soundCheckBox).isChecked = false
        }
        val player2 = home.get().findViewById<Button>(R.id.player2)
        assertEquals(View.VISIBLE, player2.visibility)
        assertEquals("Lea", player2.text.toString())
        assertEquals("Player 1", home.get().findViewById<Button>(R.id.player1).text.toString())
        assertEquals(View.INVISIBLE, home.get().findViewById<Button>(R.id.player3).visibility)
        // Unchecking the sound box in options sets this flag on MainActivity.
        assertTrue(MainActivity.SOUNDOFF)

        // The game row for Lea is written straight into the database, so the removal below has a
        // game to delete.
        DBAdapter(home.get()).open().insertGame("Lea", "16", "today", "2", "0", "0", "0", "1")
        assertEquals(1, gamesOf("Lea"))
        // Clearing the name removes player 2, and the test then expects Lea's one game to be gone
        // too.
        editPlayers(home) { it.findViewById<EditText>(R.id.player2Name).setText("") }
        assertEquals(View.INVISIBLE, player2.visibility)
        assertEquals(0, gamesOf("Lea"))
    }

    @Test
    fun walkthroughOpensOnceOnALaterLaunch() {
        // On the first launch, player 1's button goes straight to AccueilPerso.
        val first = startHome().get()
        first.click(R.id.player1)
        first.nextScreen<AccueilPerso>()
        val second = startHome().get()
        second.click(R.id.player1)
        // On the second launch, the same button opens the walkthrough instead.
        val walkthrough = second.nextScreen<PageViewActivity>().get()
        // The third next tap leaves the walkthrough for AccueilPerso and finishes it.
        repeat(3) { walkthrough.click(R.id.nextButton) }
        walkthrough.nextScreen<AccueilPerso>()
        assertTrue(walkthrough.isFinishing)

        // On the third launch there is no walkthrough again.
        val third = startHome().get()
        third.click(R.id.player1)
        third.nextScreen<AccueilPerso>()
    }

    @Test
    fun highscoresAndHistoryShowWhatBelongsToEachPlayer() {
        val home = startHome()
        editPlayers(home) { it.findViewById<EditText>(R.id.player2Name).setText("Lea") }
        // Player 1 plays twice, with two right answers and then one; Lea plays once with a wrong
        // answer.
        openQcmGame(home.get(), R.id.player1).apply { answer(true); answer(true) }.playUntilTheEnd()
        openQcmGame(home.get(), R.id.player1).apply { answer(true) }.playUntilTheEnd()
        openQcmGame(home.get(), R.id.player2).apply { answer(false) }.playUntilTheEnd()

        home.get().click(R.id.highscores)
        val highscores = home.get().nextScreen<Highscores>().get()
        // The best Easy score is 16, from player 1's two right answers; Medium has no games, so
        // only its label shows.
        assertEquals("Easy: 16 (Player 1)", highscores.findViewById<TextView>(R.id.highscore0).text.toString())
        assertEquals("Medium", highscores.findViewById<TextView>(R.id.highscore1).text.toString())

        home.get().click(R.id.player1)
        val accueil = home.get().nextScreen<AccueilPerso>().get()
        accueil.click(R.id.historyButton)
        val games = accueil.nextScreen<History>().get().findViewById<ListView>(R.id.historyList).adapter
        // Only player 1's two games are listed, the newest first: item 0 is the one-answer game (8
        // points) and item 1 the two-answer game (16 points).
        assertEquals(2, games.count)
        assertTrue(games.getItem(0).toString().endsWith("Score 8 · right 1 · wrong 0 · Easy · stars 0"))
        assertTrue(games.getItem(1).toString().endsWith("Score 16 · right 2 · wrong 0 · Easy · stars 0"))
    }
}
