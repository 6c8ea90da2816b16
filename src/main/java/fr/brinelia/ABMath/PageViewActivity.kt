package fr.brinelia.ABMath

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

/**
 * The walkthrough: its pages one at a time. The button goes to the next page, and on the last one
 * opens AccueilPerso and closes the walkthrough.
 */
class PageViewActivity : Activity() {
    private var page = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pageview)
        Fonctions.hideSystemUI(this)

        val pages = resources.getStringArray(R.array.walkthrough_pages)
        val pageText = findViewById<TextView>(R.id.pageText)
        pageText.text = pages[page]
        findViewById<Button>(R.id.nextButton).setOnClickListener {
            Helper.playClickSound()
            page++
            if (page < pages.size) {
                pageText.text = pages[page]
            } else {
                startActivity(Intent(this, AccueilPerso::class.java))
                finish()
            }
        }
        AnalyticsHelper.logEventAnalytics(applicationContext, "walkthroughScreen", null)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) Fonctions.hideSystemUI(this)
    }
}
