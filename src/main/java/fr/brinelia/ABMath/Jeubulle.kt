/*
 * Runs one round of the bubble game, from the first bubble to the result screen. onCreate draws
 * the values, and placeBubbles turns each value into a button at a random spot. pop checks each
 * tap against values[next], the one value due, and calls gameOver once next reaches the end of
 * values. The right and wrong counts live only in this activity and are shown and logged in
 * gameOver.
 */
package fr.brinelia.ABMath

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import fr.brinelia.ABMath.model.GameMode
import fr.brinelia.ABMath.model.GraphicMode
import java.util.Locale

/**
 * Bubble game: bubbles spread over the screen, each showing a value, to be popped in increasing
 * order. The level (AccueilPerso.niveaudifficulte) sets how many bubbles there are and how wide
 * their values range, Choixdujeubulle.gameMode what they show and Choixdujeubulle.graphicMode
 * their look. Nothing is stored.
 */
class Jeubulle : Activity() {
    private lateinit var bubblesLayout: RelativeLayout
    private lateinit var blockGameOver: RelativeLayout

    /** The bubbles' values, in the order in which they are to be popped. */
    private var values = IntArray(0)
    /**
     * Index in values of the bubble due next. It only rises, by one for each right pop.
     */
    private var next = 0
    /**
     * The right count always ends equal to the number of bubbles, so only the wrong count changes
     * the result.
     */
    private var nbbonnesreponses = 0
    private var nbmauvaisesreponses = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.jeubulle)
        Fonctions.hideSystemUI(this)

        bubblesLayout = findViewById(R.id.bubblesLayout)
        blockGameOver = findViewById(R.id.myGameOver)
        blockGameOver.visibility = View.INVISIBLE
        findViewById<Button>(R.id.backButton).setOnClickListener {
            Helper.playClickSound()
            finish()
        }

        values = drawValues(AccueilPerso.niveaudifficulte)
        placeBubbles()

        val params = Helper.getFlurryParams(this)
        params["Difficulty"] = "" + AccueilPerso.niveaudifficulte
        params["gameMode"] = Choixdujeubulle.gameMode.name
        params["graphicMode"] = Choixdujeubulle.graphicMode.name
        // The event reaches Firebase as Game_Bulles_Started, because AnalyticsHelper.firebaseName
        // turns spaces into underscores.
        AnalyticsHelper.logEventAnalytics(this, "Game Bulles Started", params)
    }

    /**
     * Distinct values in increasing order. Numbers and Roman numerals range over 1 to the level's
     * span, letters over the first letters of the alphabet, and multiples of a table from 2 to 9
     * over twice as many multipliers as there are bubbles.
     */
    private fun drawValues(level: Int): IntArray {
        // Levels 0 to 3 give counts of 5, 7, 9 or 12 bubbles and spans of 10, 20, 50 or 100
        // values; other levels have no entry.
        val count = bubbleCounts[level]
        val span = when (Choixdujeubulle.gameMode) {
            // Letters stop at 26 so that the highest value still maps to Z. At level 3, twelve
            // letters are drawn from all 26.
            GameMode.alphabet -> minOf(valueSpans[level], 26)
            // Multipliers are drawn from 1 to twice the count, so level 0 takes 5 multipliers out
            // of 10.
            GameMode.multiplication -> count * 2
            else -> valueSpans[level]
        }
        val factor = if (Choixdujeubulle.gameMode == GameMode.multiplication) Fonctions.aleatoireint(2, 9) else 1
        // Shuffling the span and taking the first count values gives distinct values, and sorting
        // puts them in popping order. For example, at level 0 in multiplication with factor 3, the
        // draw 2, 4, 5, 8, 9 is stored as 6, 12, 15, 24, 27.
        return (1..span).shuffled().take(count).sorted().map { it * factor }.toIntArray()
    }

    private fun label(value: Int): String = when (Choixdujeubulle.gameMode) {
        // Greedy conversion: each pair appends its symbol as many times as it fits into the rest,
        // then keeps the remainder. For 49, XL leaves 9 and IX follows, giving XLIX. C covers 100,
        // the largest value drawn.
        GameMode.romain -> romanNumerals.fold(StringBuilder() to value) { (text, rest), (amount, symbol) ->
            text.append(symbol.repeat(rest / amount)) to rest % amount
        }.first.toString()
        GameMode.alphabet -> ('A' + value - 1).toString()
        else -> String.format(Locale.ENGLISH, "%d", value)
    }

    /**
     * One bubble in each of as many cells of a grid, drawn at random, so that no two overlap.
     */
    private fun placeBubbles() {
        val width = Fonctions.getScreenWidth(this)
        // 56 dp of the height are kept out of the play area; at density 2 that is 112 pixels.
        val height = Fonctions.getScreenHeight(this) - (56 * resources.displayMetrics.density).toInt()
        // A fifth of the shorter side gives at least five columns and five rows, so 25 cells or
        // more, enough for the 12 bubbles of level 3. For example, a 1080 by 1800 area gives a
        // size of 216, 5 columns and 8 rows of 216 by 225.
        val size = minOf(width, height) / 5
        val columns = width / size
        val rows = height / size
        val cellWidth = width / columns
        val cellHeight = height / rows
        // The shuffled cell order gives each bubble a cell of its own, so no two bubbles can
        // overlap.
        val cells = (0 until columns * rows).shuffled()
        val drawable = when (Choixdujeubulle.graphicMode) {
            GraphicMode.standard -> R.drawable.bubble_standard
            GraphicMode.macaron -> R.drawable.bubble_macaron
            GraphicMode.basket -> R.drawable.bubble_basket
            GraphicMode.ballon -> R.drawable.bubble_ballon
            GraphicMode.noel -> R.drawable.bubble_noel
        }
        for ((i, value) in values.withIndex()) {
            val bubble = Button(this)
            bubble.text = label(value)
            // pop compares the numeric tag with values[next], so the label text never matters for
            // the check.
            bubble.tag = value
            bubble.isAllCaps = false
            bubble.setPadding(0, 0, 0, 0)
            bubble.setTextColor(Color.BLACK)
            bubble.setBackgroundResource(drawable)
            val params = RelativeLayout.LayoutParams(size, size)
            // The position is the column times the cell width plus a random shift inside the cell.
            // cellWidth is never below size, because columns is width divided by size, so the
            // shift range never goes negative.
            params.leftMargin = cells[i] % columns * cellWidth + Fonctions.aleatoireint(0, cellWidth - size)
            params.topMargin = cells[i] / columns * cellHeight + Fonctions.aleatoireint(0, cellHeight - size)
            bubble.setOnClickListener { pop(bubble) }
            bubblesLayout.addView(bubble, params)
        }
    }

    private fun pop(bubble: Button) {
        if (bubble.tag == values[next]) {
            bubblesLayout.removeView(bubble)
            playSound(if (Choixdujeubulle.graphicMode == GraphicMode.noel) MainActivity.soundID11 else MainActivity.soundID3)
            // Only a right pop moves next on. Reaching values.size ends the game, so gameOver runs
            // once, after the last bubble is gone.
            nbbonnesreponses++
            next++
            if (next == values.size) gameOver()
        } else {
            // A bubble out of turn stays and counts as a mistake.
            playSound(MainActivity.soundID4)
            nbmauvaisesreponses++
        }
    }

    private fun playSound(soundID: Int) {
        // Both sides play at half volume, with no loop and at normal rate.
        if (!MainActivity.SOUNDOFF) MainActivity.soundPool.play(soundID, 0.5f, 0.5f, 0, 0, 1f)
    }

    private fun gameOver() {
        val params = Helper.getFlurryParams(this)
        // 0 mistakes give great, 1 or 2 give good, and 3 or more give try again. Great and good
        // play the same sound.
        val message = when {
            nbmauvaisesreponses == 0 -> {
                playSound(MainActivity.soundID8)
                params["Note finale"] = "great"
                getString(R.string.great)
            }
            nbmauvaisesreponses <= 2 -> {
                playSound(MainActivity.soundID8)
                params["Note finale"] = "good"
                getString(R.string.good)
            }
            else -> {
                playSound(MainActivity.soundID9)
                params["Note finale"] = "try again"
                getString(R.string.tryagain)
            }
        }
        Fonctions.appearfromtopwithovershoot(blockGameOver, 1500, 0.8f)
        blockGameOver.visibility = View.VISIBLE
        findViewById<TextView>(R.id.messagefinal).text = message
        findViewById<TextView>(R.id.nbbonnesfinal).text = String.format(Locale.ENGLISH, "%d", nbbonnesreponses)
        findViewById<TextView>(R.id.nbmauvaisesfinal).text = String.format(Locale.ENGLISH, "%d", nbmauvaisesreponses)
        findViewById<Button>(R.id.OKButton).setOnClickListener {
            Helper.playClickSound()
            finish()
        }
        AnalyticsHelper.logEventAnalytics(this, "Game Bulles Finished", params)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) Fonctions.hideSystemUI(this)
    }

    companion object {
        private val bubbleCounts = intArrayOf(5, 7, 9, 12)
        private val valueSpans = intArrayOf(10, 20, 50, 100)
        private val romanNumerals = listOf(
            100 to "C", 90 to "XC", 50 to "L", 40 to "XL", 10 to "X", 9 to "IX", 5 to "V", 4 to "IV", 1 to "I"
        )
    }
}
