/*
 * Checks, against a local socket server that answers three requests in turn, that
 * Helper.getFileFromURLAndSave leaves no file after a 404 or after a cut-off chunked body, and
 * saves the body once a complete reply arrives. The third call fetches again because the failed
 * calls left no file behind.
 */
package fr.brinelia.ABMath

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class HelperTest {
    @Test
    fun aFailedDownloadKeepsNoFileSoTheNextCallFetchesItAgain() {
        val replies = listOf(
            "404 Not Found\r\nConnection: close\r\nContent-Length: 0\r\n\r\n",
            "200 OK\r\nConnection: close\r\nTransfer-Encoding: chunked\r\n\r\n4\r\ncont",
            "200 OK\r\nConnection: close\r\nContent-Length: 7\r\n\r\ncontent",
        )
        // Port 0 lets the system pick a free port; binding to localhost keeps the server local.
        val server = ServerSocket(0, 10, InetAddress.getByName("localhost"))
        thread {
            for (reply in replies) server.accept().use { socket ->
                val request = socket.getInputStream().bufferedReader()
                // Reads the request headers up to the blank line before any reply is written.
                while (request.readLine().isNotEmpty()) continue
                socket.getOutputStream().write("HTTP/1.1 $reply".toByteArray())
            }
        }
        val app = RuntimeEnvironment.getApplication()
        val url = "http://localhost:${server.localPort}/picture.png"
        // This is where the test expects the saved file: the app's external files directory, under
        // the URL's last path segment.
        val file = File(app.getExternalFilesDir(null), "picture.png")
        Helper.getFileFromURLAndSave(app, url)
        assertFalse(file.exists())
        Helper.getFileFromURLAndSave(app, url)
        assertFalse(file.exists())
        Helper.getFileFromURLAndSave(app, url)
        assertEquals("content", file.readText())
        server.close()
    }
}
