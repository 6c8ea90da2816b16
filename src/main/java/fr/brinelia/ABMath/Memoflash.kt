package fr.brinelia.ABMath

import android.app.Activity
import android.os.Bundle
import android.widget.Button

/**
 * MemoFlash entry; MainActivity hides its button on every platform, so it holds a title and a back
 * button only.
 */
class Memoflash : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.memoflash)
        Fonctions.hideSystemUI(this)
        findViewById<Button>(R.id.backButton).setOnClickListener {
            Helper.playClickSound()
            finish()
        }
    }
}
