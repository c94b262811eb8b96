/*
 * UI tests for the Blog tab. Each test sets the blog.feed.url system property, launches
 * MainActivity over a started plan, opens the tab and waits for a known first title. One test
 * serves stubs/feed.xml from a local HTTP server on a free loopback port and checks item fields
 * and the Read more link; the other points at a port with nothing listening and checks the
 * fallback articles. tearDown clears the property and stops any server so nothing carries into the
 * next test.
 */
package com.raldavio

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BlogTest {
    @get:Rule val compose = createEmptyComposeRule()
    private var server: HttpServer? = null

    /**
     * As an After method it runs even when a test fails; server is null in the fallback test,
     * hence the safe call.
     */
    @After
    fun tearDown() {
        System.clearProperty("blog.feed.url")
        server?.stop(0)
    }

    /**
     * The property must be set before the activity launches; waitUntil then polls up to 10 000 ms
     * for the title because the list is only populated once loading finishes.
     */
    private fun openBlog(feedUrl: String, firstTitle: String) {
        System.setProperty("blog.feed.url", feedUrl)
        startedPlan(LocalDate.now())
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Blog").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText(firstTitle).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Scrolls the scrollable list until a node matching the text exists, since items off screen
     * are not composed and would fail the plain assertion.
     */
    private fun assertListed(text: String) {
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        compose.onNodeWithText(text).assertExists()
    }

    @Test
    fun servedFeedIsListedAndReadMoreOpensTheItemLink() {
        val feed = File("stubs/feed.xml").readBytes()
        // Port 0 lets the system choose a free port, read back through server.address.port below;
        // backlog 0 uses the default.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/feed.xml") { ex ->
                ex.sendResponseHeaders(200, feed.size.toLong())
                ex.responseBody.use { it.write(feed) }
            }
            start()
        }
        openBlog("http://127.0.0.1:${server!!.address.port}/feed.xml", "Caminar en la luz")

        compose.onNodeWithText("15 Jun 2026").assertExists()
        compose.onNodeWithText("Lámpara es a mis pies tu palabra, & lumbrera a mi camino.").assertExists()
        // Only the first item's button is tapped; there is one per listed article.
        compose.onAllNodesWithText("Leer más")[0].performClick()
        val started = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // The expected link comes from inside the stub feed, not from the server's port, so it
        // does not change with the chosen port.
        assertEquals("http://127.0.0.1:8765/caminar-en-la-luz", started.dataString)

        assertListed("La oración diaria")
        assertListed("12 Jun 2026")
        assertListed("Memorizar las Escrituras")
        assertListed("En mi corazón he guardado tus dichos, para no pecar contra ti.")
    }

    @Test
    fun unreachableFeedShowsTheThreeFallbackArticles() {
        // Binding port 0 and closing the socket at once yields a loopback port with nothing
        // listening, so the feed request cannot succeed.
        val closedPort = ServerSocket(0, 0, InetAddress.getLoopbackAddress()).use { it.localPort }
        openBlog("http://127.0.0.1:$closedPort/feed.xml", "El deleite de meditar en la Palabra")

        assertListed("La suficiencia de las Escrituras")
        assertListed("Guardando Tu Palabra en mi corazón")
    }
}
