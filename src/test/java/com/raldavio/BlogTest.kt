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
import com.raldavio.data.BlogRepository
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.LocalDate
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BlogTest {
    @get:Rule val compose = createEmptyComposeRule()
    private var server: HttpServer? = null

    @After
    fun tearDown() {
        System.clearProperty("blog.feed.url")
        server?.stop(0)
    }

    private fun openBlog(feedUrl: String, firstTitle: String) {
        System.setProperty("blog.feed.url", feedUrl)
        startedPlan(LocalDate.now())
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Blog").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText(firstTitle).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun assertListed(text: String) {
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        compose.onNodeWithText(text).assertExists()
    }

    @Test
    fun servedFeedIsListedAndReadMoreOpensTheItemLink() {
        val feed = File("stubs/feed.xml").readBytes()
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
        compose.onAllNodesWithText("Leer más")[0].performClick()
        val started = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("http://127.0.0.1:8765/caminar-en-la-luz", started.dataString)

        assertListed("La oración diaria")
        assertListed("12 Jun 2026")
        assertListed("Memorizar las Escrituras")
        assertListed("En mi corazón he guardado tus dichos, para no pecar contra ti.")
    }

    @Test
    fun fetchClosesTheConnectionAndCallsBackOnceEvenWhenTheCallbackThrows() {
        val feed = File("stubs/feed.xml").readBytes()
        ServerSocket(0, 0, InetAddress.getLoopbackAddress()).use { listener ->
            System.setProperty("blog.feed.url", "http://127.0.0.1:${listener.localPort}/feed.xml")
            val calls = AtomicInteger()
            val called = CountDownLatch(1)
            lateinit var worker: Thread
            BlogRepository.fetchArticles {
                worker = Thread.currentThread()
                calls.incrementAndGet()
                called.countDown()
                throw IllegalStateException("callback failed")
            }
            listener.accept().use { socket ->
                socket.soTimeout = 5000
                val request = socket.getInputStream().bufferedReader()
                while (!request.readLine().isNullOrEmpty()) Unit
                val head = "HTTP/1.1 200 OK\r\nContent-Type: application/rss+xml\r\nContent-Length: ${feed.size}\r\n\r\n"
                socket.getOutputStream().write(head.toByteArray() + feed)
                // The app closes its end once the feed is read; a kept connection times out here.
                assertEquals(-1, request.read())
            }
            assertTrue(called.await(5, TimeUnit.SECONDS))
            worker.join(5000)
            assertEquals(1, calls.get())
        }
    }

    @Test
    fun unreachableFeedShowsTheThreeFallbackArticles() {
        val closedPort = ServerSocket(0, 0, InetAddress.getLoopbackAddress()).use { it.localPort }
        openBlog("http://127.0.0.1:$closedPort/feed.xml", "El deleite de meditar en la Palabra")

        assertListed("La suficiencia de las Escrituras")
        assertListed("Guardando Tu Palabra en mi corazón")
    }
}
