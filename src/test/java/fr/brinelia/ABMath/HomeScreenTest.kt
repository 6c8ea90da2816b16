/*
 * Starts the app from its launcher intent and checks the home screen: player 1's button and the
 * banner are shown, and the session count under this device's id in the in-memory database is 1.
 * It then renders the whole window into a PNG under target/screens.
 */
package fr.brinelia.ABMath

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeScreenTest {
    @Test
    fun launcherIntentOpensTheHomeScreenAndRecordsTheSession() {
        val home = startHome().get()

        val player1 = home.findViewById<Button>(R.id.player1)
        assertEquals("Player 1", player1.text.toString())
        assertEquals(View.VISIBLE, player1.visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.bandeaufree).visibility)
        // The count is 1L because whole numbers come back as Long, and startHome clears the
        // database first.
        assertEquals(1L, readDatabase("data/player/" + Helper.getMobileId(home) + "/sessions"))

        val screen = home.window.decorView
        // The bitmap takes the laid-out window's size, so the picture covers the whole screen.
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        File("target/screens").mkdirs()
        File("target/screens/home.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
