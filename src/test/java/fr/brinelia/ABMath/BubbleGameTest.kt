/*
 * Robolectric tests that reach Jeubulle through the home, AccueilPerso and Choixdujeubulle screens
 * as a player would, then tap its bubbles directly. bubbles() reads the generated buttons back
 * from the layout in popping order. area() rebuilds each button's rectangle from the margins that
 * placeBubbles set.
 */
package fr.brinelia.ABMath

import android.graphics.Rect
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import fr.brinelia.ABMath.model.GameMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BubbleGameTest {
    private fun openChoixdujeubulle(home: MainActivity): Choixdujeubulle {
        val accueil = openAccueilPerso(home)
        accueil.click(R.id.bullesButton)
        return accueil.nextScreen<Choixdujeubulle>().get()
    }

    private fun Jeubulle.bubbles(): List<Button> {
        val layout = findViewById<RelativeLayout>(R.id.bubblesLayout)
        // Sorting by tag gives the order in which the bubbles are due, whatever order they were
        // added in.
        return (0 until layout.childCount).map { layout.getChildAt(it) as Button }.sortedBy { it.tag as Int }
    }

    private fun Button.area(): Rect {
        val params = layoutParams as RelativeLayout.LayoutParams
        // The margins plus the fixed width and height give the rectangle that placeBubbles laid
        // out.
        return Rect(params.leftMargin, params.topMargin, params.leftMargin + params.width, params.topMargin + params.height)
    }

    @Test
    fun poppingTheBubblesInOrderEmptiesTheScreenInEachMode() {
        val home = startHome().get()
        // Each mode is paired with what its labels may look like at level 0. Roman numerals up to
        // 10 use only I, V and X, and letters up to the tenth run from A to J.
        val modes = mapOf(
            R.id.classicButton to Regex("[0-9]+"),
            R.id.romainButton to Regex("[IVX]+"),
            R.id.alphabetButton to Regex("[A-J]"),
            R.id.multiButton to Regex("[0-9]+")
        )
        for ((mode, labels) in modes) {
            val choice = openChoixdujeubulle(home)
            choice.click(mode)
            choice.click(R.id.noelButton)
            val game = choice.nextScreen<Jeubulle>().get()
            val bubbles = game.bubbles()
            // Five bubbles is the level 0 count.
            assertEquals(5, bubbles.size)
            assertTrue(bubbles.all { labels.matches(it.text) })
            if (Choixdujeubulle.gameMode == GameMode.multiplication) {
                // Every value is the table times a distinct multiplier, so their greatest common
                // divisor is at least the table. For example, 6, 12, 15, 24 and 27 give 3.
                val table = bubbles.map { it.tag as Int }.reduce { a, b -> java.math.BigInteger.valueOf(a.toLong()).gcd(java.math.BigInteger.valueOf(b.toLong())).toInt() }
                assertTrue(table >= 2)
            }
            // Rect.intersects needs a real overlap, so bubbles that only touch at an edge still
            // pass.
            for (a in bubbles) for (b in bubbles) if (a !== b) assertFalse(Rect.intersects(a.area(), b.area()))

            // Clicking in tag order pops every bubble correctly, which leaves no view, no mistakes
            // and the Great result.
            bubbles.forEach { it.performClick() }
            assertEquals(0, game.findViewById<RelativeLayout>(R.id.bubblesLayout).childCount)
            assertEquals(View.VISIBLE, game.findViewById<View>(R.id.myGameOver).visibility)
            assertEquals("Great!", game.findViewById<TextView>(R.id.messagefinal).text.toString())
            assertEquals("5", game.findViewById<TextView>(R.id.nbbonnesfinal).text.toString())
            game.click(R.id.OKButton)
            assertTrue(game.isFinishing)
        }
    }

    @Test
    fun aBubbleOutOfTurnStaysAndCountsAMistake() {
        val choice = openChoixdujeubulle(startHome().get())
        choice.click(R.id.bulleButton)
        val game = choice.nextScreen<Jeubulle>().get()
        val bubbles = game.bubbles()
        // The highest value is due last, so tapping it first is the one mistake. It stays on
        // screen, and one mistake ends with Good.
        bubbles.last().performClick()
        assertEquals(5, game.findViewById<RelativeLayout>(R.id.bubblesLayout).childCount)
        bubbles.forEach { it.performClick() }
        assertEquals("Good!", game.findViewById<TextView>(R.id.messagefinal).text.toString())
        assertEquals("1", game.findViewById<TextView>(R.id.nbmauvaisesfinal).text.toString())
    }

    @Test
    fun liteLevelsAboveEasyOpenThePurchaseScreen() {
        val choice = openChoixdujeubulle(startHome().get())
        // Each locked level must open the purchase screen. Afterwards the level is still 0 and
        // tourfacile is still shown.
        for (locked in listOf(R.id.moyenButton, R.id.difficileButton, R.id.expertButton)) {
            choice.click(locked)
            choice.nextScreen<FullVersionActivity>()
        }
        assertEquals(0, AccueilPerso.niveaudifficulte)
        assertEquals(View.VISIBLE, choice.findViewById<View>(R.id.tourfacile).visibility)
    }
}
