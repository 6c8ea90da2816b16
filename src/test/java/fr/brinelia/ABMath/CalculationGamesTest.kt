/*
 * Robolectric tests that drive the calculation games, their choice screen and the purchase screen
 * by taps. They check labels, visibility, stored preferences and analytics events. Time moves only
 * through idleMain, so clocks and delayed steps are checked by advancing it by set durations.
 * Shared helpers type digits on the keypad game and check that taps made while an answer shows are
 * ignored.
 */
package fr.brinelia.ABMath

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.firebase.analytics.FirebaseAnalytics
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Price
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.StoreProduct
import fr.brinelia.ABMath.model.Parameters
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowInstrumentation
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CalculationGamesTest {
    /**
     * The four answer buttons of the multiple-choice game; exactly one shows the right result.
     */
    private val answers = listOf(R.id.button1, R.id.button2, R.id.button3, R.id.button4)

    private fun openChoixdujeu(home: MainActivity): Choixdujeu {
        val accueil = openAccueilPerso(home)
        accueil.click(R.id.choixdujeuButton)
        return accueil.nextScreen<Choixdujeu>().get()
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private fun Choixdujeu.isVisible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun TextView.string() = text.toString()

    /**
     * Keeps only the event names, dropping their parameters.
     */
    private fun events() = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events.map { it.first }

    @Test
    fun liteChoixdujeuOpensEasyAdditionAndSendsTheRestToThePurchaseScreen() {
        val home = startHome().get()
        val choice = openChoixdujeu(home)
        // In the lite version, every level above easy and every operation but addition opens the
        // purchase screen instead of being chosen.
        for (locked in listOf(R.id.moyenButton, R.id.difficileButton, R.id.expertButton, R.id.soustractionButton, R.id.multiButton, R.id.divisionButton)) {
            choice.click(locked)
            choice.nextScreen<FullVersionActivity>()
        }
        assertTrue(choice.isVisible(R.id.tourfacile) && !choice.isVisible(R.id.tourmoyen) && !choice.isVisible(R.id.toursoustraction))
        // Two taps on addition leave it selected and start nothing, so one tap turns it off and
        // the next turns it back on.
        choice.click(R.id.facileButton)
        choice.click(R.id.additionButton)
        choice.click(R.id.additionButton)
        assertNull(shadowOf(choice).nextStartedActivity)
        assertTrue(choice.isVisible(R.id.tourfacile) && choice.isVisible(R.id.touraddition))
        assertEquals(0, AccueilPerso.niveaudifficulte)

        // The clock button toggles training mode and its bar together.
        choice.click(R.id.clockbutton)
        assertTrue(AccueilPerso.trainingmode && choice.isVisible(R.id.trainingbarre))
        choice.click(R.id.clockbutton)
        assertFalse(AccueilPerso.trainingmode || choice.isVisible(R.id.trainingbarre))

        // The help shows until it has been dismissed twice.
        assertTrue(choice.isVisible(R.id.fondgrisButton) && choice.isVisible(R.id.text1))
        choice.click(R.id.fondgrisButton)
        assertFalse(choice.isVisible(R.id.fondgrisButton) || choice.isVisible(R.id.text1))
        val second = openChoixdujeu(home)
        assertTrue(second.isVisible(R.id.fondgrisButton))
        second.click(R.id.fondgrisButton)
        assertFalse(openChoixdujeu(home).isVisible(R.id.fondgrisButton))
    }

    @Test
    fun noOperationChosenShowsTheAlertAndStartsNoGame() {
        val choice = openChoixdujeu(startHome().get())
        // From the start state, one tap on addition leaves no operation chosen. Both play buttons
        // must then show the alert and open no game.
        choice.click(R.id.additionButton)
        for (play in listOf(R.id.QCMButton, R.id.clavierButton)) {
            choice.click(play)
            val alert = ShadowAlertDialog.getLatestAlertDialog()
            assertTrue(alert.isShowing)
            assertEquals("Choose at least one operation", shadowOf(alert).title.toString())
            assertNull(shadowOf(choice).nextStartedActivity)
            alert.dismiss()
        }
    }

    @Test
    fun multipleChoiceGameAnswersPausesAndTurnsToTraining() {
        val game = openQcmGame(startHome().get(), R.id.player1)
        // Exactly one of the four buttons holds the right result, and that result is the sum of
        // the two shown operands.
        val right = answers.map { game.findViewById<Button>(it).text.toString() }.filter { it == game.resultatString }
        assertEquals(1, right.size)
        assertEquals(
            game.resultatString,
            "" + (game.findViewById<TextView>(R.id.nbALabel).string().toInt() + game.findViewById<TextView>(R.id.nbBLabel).string().toInt())
        )
        // One right answer is worth 8 points in this game, shown on two digits.
        game.answer(true)
        assertEquals("08", game.findViewById<TextView>(R.id.scoreLabel).string())
        assertEquals("01", game.findViewById<TextView>(R.id.nbbonnesreponsesLabel).string())

        // While paused, the clock stays frozen for 5 seconds and the question is hidden. The
        // dialog's positive button resumes the game, and 2 seconds later the clock has gone down
        // again.
        game.click(R.id.pausebutton)
        val clock = game.findViewById<TextView>(R.id.horloge).string()
        idleMain(Duration.ofSeconds(5))
        assertEquals(clock, game.findViewById<TextView>(R.id.horloge).string())
        assertEquals(View.INVISIBLE, game.findViewById<View>(R.id.nbALabel).visibility)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleMain(Duration.ofSeconds(2))
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.nbALabel).visibility)
        assertTrue(game.findViewById<TextView>(R.id.horloge).string().toInt() < clock.toInt())

        // Training mode hides the clock. 90 seconds, more than the 80 after which a timed game is
        // over below, bring no game over.
        game.click(R.id.clockbutton)
        assertTrue(AccueilPerso.trainingmode)
        assertEquals(View.INVISIBLE, game.findViewById<View>(R.id.horloge).visibility)
        idleMain(Duration.ofSeconds(90))
        assertEquals(View.INVISIBLE, game.findViewById<View>(R.id.myGameOver).visibility)
    }

    @Test
    fun wrongAnswersTakeTenPointsDownToZeroAndFiveRightInARowGiveAStar() {
        val game = openQcmGame(startHome().get(), R.id.player1)
        // A wrong answer at score 0 keeps the score at 00 instead of going negative.
        game.answer(false)
        assertEquals("00", game.findViewById<TextView>(R.id.scoreLabel).string())
        game.answer(true)
        val shown = game.resultatString
        // Tapping any button other than the right one shows the right answer and the bad smiley.
        // It also takes 8 back to 00, a 10-point loss floored at zero.
        game.findViewById<Button>(answers.first { game.findViewById<Button>(it).text.toString() != shown }).performClick()
        idleMain()
        assertEquals(shown, game.findViewById<TextView>(R.id.bonnereponseLabel).string())
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.smilybadImageView).visibility)
        assertEquals("00", game.findViewById<TextView>(R.id.scoreLabel).string())
        // Waiting 2.1 seconds lets the answer display end before the next taps.
        idleMain(Duration.ofMillis(2100))

        // The wrong answer after four rights resets the streak. Four more rights are therefore not
        // enough, and only the fifth in a row gives the first star.
        repeat(4) { game.answer(true) }
        game.answer(false)
        repeat(4) { game.answer(true) }
        assertEquals(View.INVISIBLE, game.findViewById<View>(R.id.star1).visibility)
        game.answer(true)
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.star1).visibility)
        assertEquals(1, game.nbetoiles)
    }

    @Test
    fun endOfTheClockStoresTheGameAndAsksForARatingOnTheFourthGame() {
        val home = startHome().get()
        val pref = home.getSharedPreferences("myDataStorage", Context.MODE_PRIVATE)
        // Three games have already been played and the level 0 record is 8, so this game is the
        // fourth and its 16 points beat the record.
        pref.edit().putInt("gamecount", 3).putInt("HScalculs0score", 8).putString("HScalculs0name", "Somebody").commit()
        val game = openQcmGame(home, R.id.player1)
        game.answer(true)
        game.answer(true)
        // 80 seconds of idle time run the clock out.
        idleMain(Duration.ofSeconds(80))

        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.myGameOver).visibility)
        // 16 points with no mistakes still ends with Try again.
        assertEquals("Try again!", game.findViewById<TextView>(R.id.messagefinal).string())
        assertEquals("2", game.findViewById<TextView>(R.id.nbbonnesfinal).string())
        assertEquals("0", game.findViewById<TextView>(R.id.nbmauvaisesfinal).string())
        // The record moves to 16 under the playing player's name, and gamecount reaches 4, the
        // game that brings rating_asked and Report_at_game_4.
        assertEquals(16, pref.getInt("HScalculs0score", 0))
        assertEquals("Player 1", pref.getString("HScalculs0name", null))
        assertEquals(4, pref.getInt("gamecount", 0))
        assertEquals(16, Helper.getHighScore(game, 0))
        assertTrue(events().containsAll(listOf("rating_asked", "Report_at_game_4", "Game_QCM_Finished")))

        game.click(R.id.OKButton)
        assertTrue(game.isFinishing)
    }

    private fun JeuCalcul.type(digits: String) {
        for (digit in digits) {
            val key = findViewById<Button>(resources.getIdentifier("button$digit", "id", packageName))
            // Each key is found by its button name and sent a single ACTION_DOWN. idleMain
            // afterwards lets any posted work run.
            key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        }
        idleMain()
    }

    private fun openKeypadGame(home: MainActivity): JeuCalcul {
        val choice = openChoixdujeu(home)
        choice.click(R.id.clavierButton)
        // One second of idling after opening lets the game's start run before the test looks at
        // the screen.
        return choice.nextScreen<JeuCalcul>().get().also { idleMain(Duration.ofSeconds(1)) }
    }

    @Test
    fun keypadGameChecksEachDigitAndShowsItsTutorialTwice() {
        val home = startHome().get()
        val game = openKeypadGame(home)
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.blockGameTuto).visibility)
        assertEquals("Tap the clock to play without time", game.findViewById<TextView>(R.id.text1).string())
        game.click(R.id.fondgrisButton)
        assertEquals(View.INVISIBLE, game.findViewById<View>(R.id.blockGameTuto).visibility)

        // resultatString is overwritten to fix the answer. Typing 1 is a right prefix and counts
        // nothing; typing 2 completes 12 and scores 10.
        game.resultatString = "12"
        game.type("1")
        assertEquals("00", game.findViewById<TextView>(R.id.nbbonnesreponsesLabel).string())
        assertEquals("00", game.findViewById<TextView>(R.id.nbmauvaisesreponsesLabel).string())
        game.type("2")
        assertEquals("01", game.findViewById<TextView>(R.id.nbbonnesreponsesLabel).string())
        assertEquals("10", game.findViewById<TextView>(R.id.scoreLabel).string())
        // 1.1 seconds pass before the next expected answer is read.
        idleMain(Duration.ofMillis(1100))

        val expected = game.resultatString
        // The first digit typed always differs from the answer's first digit (8 when the answer
        // starts with 9, otherwise 9), so a single key is already wrong.
        val wrongFirst = if (expected.startsWith("9")) "8" else "9"
        game.type(wrongFirst)
        assertEquals("01", game.findViewById<TextView>(R.id.nbmauvaisesreponsesLabel).string())
        assertEquals(expected, game.findViewById<TextView>(R.id.bonnereponseLabel).string())
        assertEquals("00", game.findViewById<TextView>(R.id.scoreLabel).string())

        // The tutorial is dismissed a second time, so a third game opens without it.
        openKeypadGame(home).click(R.id.fondgrisButton)
        assertEquals(View.INVISIBLE, openKeypadGame(home).findViewById<View>(R.id.blockGameTuto).visibility)
    }

    /**
     * Answers, then taps the right answer every 10 ms until the next question shows: no tap
     * counts, and no other question follows it.
     */
    private fun Activity.tapsAreNotTakenBeforeTheSingleNextQuestion(counts: List<String>, answer: () -> Unit, tap: () -> Unit) {
        answer()
        // A marker text written into the question label shows when the next question has replaced
        // it.
        val question = findViewById<TextView>(R.id.nbALabel).apply { text = "shown" }
        // Up to 300 taps, 10 ms apart (three seconds at most), stop as soon as the marker is gone.
        repeat(300) {
            if (question.string() == "shown") {
                tap()
                idleMain(Duration.ofMillis(10))
            }
        }
        assertEquals(counts, listOf(R.id.nbbonnesreponsesLabel, R.id.nbmauvaisesreponsesLabel, R.id.scoreLabel).map { findViewById<TextView>(it).string() })
        assertNotEquals("shown", question.string())
        assertEquals(View.INVISIBLE, findViewById<View>(R.id.smilybadImageView).visibility)
        // A second marker that survives 2 more seconds shows that no extra question followed the
        // one just counted.
        question.text = "shown"
        idleMain(Duration.ofSeconds(2))
        assertEquals("shown", question.string())
    }

    @Test
    fun aTapWhileAnAnswerShowsIsNotTakenAndBringsNoSecondQuestion() {
        val home = startHome().get()
        val qcm = openQcmGame(home, R.id.player1)
        val buttons = answers.map { qcm.findViewById<Button>(it) }
        val tapTheRightAnswer = { buttons.first { it.text.toString() == qcm.resultatString }.performClick() }
        // The expected counts are right, wrong and score. A wrong answer followed by ignored right
        // taps gives 00, 01, 00; a right answer followed by ignored taps gives 01, 01, 08.
        qcm.tapsAreNotTakenBeforeTheSingleNextQuestion(listOf("00", "01", "00"), { buttons.first { it.text.toString() != qcm.resultatString }.performClick() }, { tapTheRightAnswer() })
        qcm.tapsAreNotTakenBeforeTheSingleNextQuestion(listOf("01", "01", "08"), { tapTheRightAnswer() }, { tapTheRightAnswer() })
        qcm.finish()
        val keypad = openKeypadGame(home)
        // On the keypad a right answer is worth 10, so the last score reads 10.
        keypad.tapsAreNotTakenBeforeTheSingleNextQuestion(listOf("00", "01", "00"), { keypad.type(if (keypad.resultatString.startsWith("9")) "8" else "9") }, { keypad.type(keypad.resultatString) })
        keypad.tapsAreNotTakenBeforeTheSingleNextQuestion(listOf("01", "01", "10"), { keypad.type(keypad.resultatString) }, { keypad.type(keypad.resultatString) })
    }

    @Test
    fun aGamePausedAndResumedWithoutAStopStillTicksOnceASecond() {
        val home = startHome().get()
        val instrumentation = ShadowInstrumentation.getInstrumentation()
        for (game in listOf(openQcmGame(home, R.id.player1), openKeypadGame(home))) {
            // onPause and onResume are called without onStop. Exactly 3 less after 3.5 seconds
            // means one tick a second, with the clock neither stopped nor doubled.
            instrumentation.callActivityOnPause(game)
            instrumentation.callActivityOnResume(game)
            val clock = game.findViewById<TextView>(R.id.horloge).string().toInt()
            idleMain(Duration.ofMillis(3500))
            assertEquals(clock - 3, game.findViewById<TextView>(R.id.horloge).string().toInt())
            game.finish()
        }
    }

    private fun openFullVersion(home: MainActivity): org.robolectric.android.controller.ActivityController<FullVersionActivity> {
        val accueil = openAccueilPerso(home)
        accueil.click(R.id.fullversionButton)
        return accueil.nextScreen<FullVersionActivity>()
    }

    @Test
    fun purchaseScreenWithNothingOfferedSendsToTheStoreOrSaysThereIsNoNetwork() {
        val home = startHome().get()
        val screen = openFullVersion(home).get()
        // With no package offered, the restore button is hidden and the buy button opens the store
        // link instead.
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.restoreButton).visibility)
        screen.click(R.id.safariButton)
        val store = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Parameters.linkToStoreFull, store.data.toString())

        val connectivity = home.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        // With no active network, the store button hides and the no-network label shows.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val offline = openFullVersion(home).get()
        assertEquals(View.VISIBLE, offline.findViewById<View>(R.id.nonetworkLabel).visibility)
        assertEquals(View.INVISIBLE, offline.findViewById<View>(R.id.safariButton).visibility)
    }

    @Test
    fun anOfferedProductIsRefusedUnpaidAndAGrantedEntitlementBuysTheFullVersion() {
        val home = startHome().get()
        // One package is offered at €2.99, which the buy button shows as "Buy : " followed by the
        // price.
        Purchases.sharedInstance.offeredPackages = listOf(Package("full", StoreProduct("fullversion", "INAPP", Price("€2.99"))))
        val screen = openFullVersion(home).get()
        val buy = screen.findViewById<Button>(R.id.safariButton)
        assertEquals("Buy : €2.99", buy.text.toString())
        // Without an entitlement, the tap only logs Purchases_not_allowed and the full version
        // stays unbought.
        screen.click(R.id.safariButton)
        assertTrue(events().contains("Purchases_not_allowed"))
        assertFalse(Parameters.fullVersionBought)

        // Granting the Full version entitlement makes the next tap buy. The flag is set in memory
        // and in the secure preferences, the button hides and the thanks dialog shows.
        Purchases.sharedInstance.activeEntitlements = setOf("Full version")
        screen.click(R.id.safariButton)
        assertTrue(Parameters.fullVersionBought && MainActivity.securePrefs.getBoolean("fullversionbought", false))
        assertEquals(View.INVISIBLE, buy.visibility)
        assertEquals("The full version is activated. Thank you!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        val device = Helper.getMobileId(home)
        // The device's purchasers entry must match its player entry.
        assertEquals(readDatabase("data/player/$device"), readDatabase("data/purchasers/$device"))

        // A new home screen keeps the purchase: the free banner is hidden, AccueilPerso hides its
        // full version button, and expert opens no purchase screen but sets level 3.
        val next = startHome().get()
        assertTrue(Parameters.fullVersionBought)
        assertEquals(View.INVISIBLE, next.findViewById<View>(R.id.bandeaufree).visibility)
        next.click(R.id.player1)
        val walkthrough = next.nextScreen<PageViewActivity>().get()
        // Three taps on next lead past the walkthrough's last page to AccueilPerso.
        repeat(3) { walkthrough.click(R.id.nextButton) }
        val accueil = walkthrough.nextScreen<AccueilPerso>().get()
        assertEquals(View.INVISIBLE, accueil.findViewById<View>(R.id.fullversionButton).visibility)
        accueil.click(R.id.choixdujeuButton)
        val choice = accueil.nextScreen<Choixdujeu>().get()
        choice.click(R.id.expertButton)
        assertNull(shadowOf(choice).nextStartedActivity)
        assertEquals(3, AccueilPerso.niveaudifficulte)
    }
}
