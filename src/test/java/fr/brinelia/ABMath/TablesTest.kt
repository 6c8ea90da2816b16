/*
 * Opens player 1's table choice and checks four things. Selecting tables moves their markers, and
 * a game with only table 5 asks products of 5. A locked table opens the purchase screen instead.
 * With no table chosen, either play button shows an alert and starts nothing. The learning screen
 * lists only the chosen tables.
 */
package fr.brinelia.ABMath

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class TablesTest {
    private fun openChoixtables(): Choixtables {
        val accueil = openAccueilPerso(startHome().get())
        accueil.click(R.id.tablesButton)
        return accueil.nextScreen<Choixtables>().get()
    }

    private fun Choixtables.isVisible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun tableFiveAloneGivesProductsOfFive() {
        val tables = openChoixtables()
        // On arrival, table 2 is selected (its marker is shown) and table 5 is not.
        assertTrue(tables.isVisible(R.id.tour2) && !tables.isVisible(R.id.tour5))
        // The tap deselects table 2, and the tap on Button5 selects table 5.
        tables.click(R.id.Button2)
        tables.click(R.id.Button5)
        assertTrue(!tables.isVisible(R.id.tour2) && tables.isVisible(R.id.tour5))
        tables.click(R.id.QCMButton)
        val game = tables.nextScreen<JeuQCM>().get()
        repeat(5) {
            val a = game.findViewById<TextView>(R.id.nbALabel).text.toString().toInt()
            val b = game.findViewById<TextView>(R.id.nbBLabel).text.toString().toInt()
            assertEquals("x", game.findViewById<TextView>(R.id.operandeLabel).text.toString())
            assertTrue(a == 5 || b == 5)
            // resultatString holds the expected answer, the product of the two shown numbers.
            assertEquals("" + a * b, game.resultatString)
            game.answer(true)
        }
    }

    @Test
    fun noTableChosenShowsTheAlertAndALockedTableOpensThePurchaseScreen() {
        val tables = openChoixtables()
        // Table 7 is locked because startHome resets fullVersionBought to false, so the tap opens
        // the purchase screen and selects nothing.
        tables.click(R.id.Button7)
        tables.nextScreen<FullVersionActivity>()
        assertTrue(!tables.isVisible(R.id.tour7) && !AccueilPerso.tablemode[7])

        // This deselects table 2, the only table chosen, leaving none.
        tables.click(R.id.Button2)
        for (play in listOf(R.id.QCMButton, R.id.clavierButton)) {
            tables.click(play)
            val alert = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("Choose at least one table", shadowOf(alert).title.toString())
            // No game screen was started by the play button.
            assertNull(shadowOf(tables).nextStartedActivity)
            // The alert is closed before the next play button is tried.
            alert.dismiss()
        }
    }

    @Test
    fun learntablesShowsTheChosenTablesOnly() {
        val tables = openChoixtables()
        tables.click(R.id.Button5)
        tables.click(R.id.trainingButton)
        val lines = tables.nextScreen<Learntables>().get().findViewById<TextView>(R.id.tablesText).text.split("\n")
        // Table 2 stays chosen from the start and 5 is added, giving 20 lines, from "2 x 1 = 2" to
        // "5 x 10 = 50".
        assertEquals((1..10).map { "2 x $it = ${2 * it}" } + (1..10).map { "5 x $it = ${5 * it}" }, lines)
    }
}
