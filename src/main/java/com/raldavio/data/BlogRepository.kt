/*
 * Downloads an RSS feed on a background thread and turns each item element into a BlogArticle.
 * When the download or parse yields nothing, it uses a fixed list of three articles instead.
 * fetchArticles opens the connection and hands the response stream to parseRss. parseRss walks the
 * XML events, uses cleanHtml to build each excerpt, and calls extractImageUrl to find an image
 * inside the description when no media tag gave one first. No mutable state is shared between
 * calls; each fetch builds its own list and delivers it through its own callback.
 */
package com.raldavio.data

import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

object BlogRepository {

    /**
     * Returned by fetchArticles whenever the feed cannot be reached, answers with a status other
     * than 200, or yields no items. None of these entries has an image, so imageUrl is null for
     * all three.
     */
    val fallbackArticles = listOf(
        BlogArticle(
            title = "El deleite de meditar en la Palabra",
            excerpt = "Bienaventurado el varón que no anduvo en consejo de malos, sino que en la ley de Jehová está su delicia... Meditar en las Escrituras nos transforma día a día a la imagen de Cristo.",
            link = "https://blog.example/",
            pubDate = "12 Jun 2026",
            imageUrl = null
        ),
        BlogArticle(
            title = "La suficiencia de las Escrituras",
            excerpt = "La Palabra de Dios es viva y eficaz, más cortante que toda espada de dos filos. Ella contiene todo lo necesario para nuestra fe, santidad y crecimiento espiritual en el caminar diario.",
            link = "https://blog.example/",
            pubDate = "10 Jun 2026",
            imageUrl = null
        ),
        BlogArticle(
            title = "Guardando Tu Palabra en mi corazón",
            excerpt = "¿Con qué limpiará el joven su camino? Con guardar tu palabra. El salmista nos enseña la importancia de atesorar los mandamientos divinos para protegernos del pecado.",
            link = "https://blog.example/",
            pubDate = "08 Jun 2026",
            imageUrl = null
        )
    )

    /**
     * Returns at once, because the work runs on a new thread. onResult is invoked on that
     * background thread, not the caller's, so a caller that touches UI must switch threads itself.
     */
    fun fetchArticles(onResult: (List<BlogArticle>) -> Unit) {
        Thread {
            // Replaced only by a parse that found items. The callback runs once, after the try, so
            // an exception it throws is not taken for a failed fetch.
            var result = fallbackArticles
            var connection: HttpURLConnection? = null
            try {
                // The feed address is a setting; a run may point it at a feed served elsewhere.
                val url = URL(System.getProperty("blog.feed.url", "https://blog.example/feed/"))
                connection = url.openConnection() as HttpURLConnection
                // Both limits are 8000 ms, so a stalled connect or read ends in an exception that
                // the catch below logs, leaving the fallback as the result.
                connection.connectTimeout = 8000
                connection.readTimeout = 8000
                connection.requestMethod = "GET"
                connection.connect()

                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    val articles = parseRss(connection.inputStream)
                    // parseRss can return a partial list when it fails midway, since it keeps the
                    // items completed before the error. Such a list still replaces the fallback if
                    // it holds at least one item.
                    if (articles.isNotEmpty()) {
                        result = articles
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Closes the response stream and releases the socket on every path.
                connection?.disconnect()
            }
            // The parsed articles, or the fallback if unsuccessful
            onResult(result)
        }.start()
    }

    /**
     * Collects one BlogArticle per item element, in feed order. Fields are gathered while
     * insideItem is true and written out only at the closing item tag, so an item cut off by a
     * parse error is dropped. Any exception ends the walk and returns what was collected so far,
     * possibly an empty list.
     */
    private fun parseRss(inputStream: InputStream): List<BlogArticle> {
        val articles = mutableListOf<BlogArticle>()
        try {
            val parser = XmlPullParserFactory.newInstance().newPullParser()
            parser.setInput(inputStream, "UTF-8")

            var eventType = parser.eventType
            var currentTitle = ""
            var currentDescription = ""
            var currentLink = ""
            var currentPubDate = ""
            var currentImage = ""
            var insideItem = false

            while (eventType != XmlPullParser.END_DOCUMENT) {
                val tagName = parser.name
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        // Fields are reset here so values from the previous item never leak into
                        // one that lacks, say, a link or pubDate; missing fields stay empty
                        // strings. Elements outside any item, such as the channel's own title, are
                        // ignored because every field branch needs insideItem.
                        if (tagName.equals("item", ignoreCase = true)) {
                            insideItem = true
                            currentTitle = ""
                            currentDescription = ""
                            currentLink = ""
                            currentPubDate = ""
                            currentImage = ""
                        } else if (insideItem) {
                            when {
                                tagName.equals("title", ignoreCase = true) -> {
                                    currentTitle = parser.nextText().trim()
                                }
                                tagName.equals("link", ignoreCase = true) -> {
                                    currentLink = parser.nextText().trim()
                                }
                                tagName.equals("description", ignoreCase = true) -> {
                                    val rawDesc = parser.nextText()
                                    // The raw description is kept for the image search because
                                    // cleanHtml removes the img tags from the excerpt.
                                    currentDescription = cleanHtml(rawDesc)
                                    // Fallback image extraction from description if not found yet
                                    if (currentImage.isEmpty()) {
                                        val imgFallback = extractImageUrl(rawDesc)
                                        if (imgFallback != null && !imgFallback.contains("gravatar.com")) {
                                            currentImage = imgFallback
                                        }
                                    }
                                }
                                tagName.equals("pubDate", ignoreCase = true) -> {
                                    currentPubDate = parser.nextText().trim()
                                    // Shorten date from RSS format (e.g. Mon, 15 Jun 2026 15:00:00 +0000) -> "15 Jun 2026"
                                    if (currentPubDate.length > 16) {
                                        val parts = currentPubDate.split(" ")
                                        if (parts.size >= 4) {
                                            currentPubDate = "${parts[1]} ${parts[2]} ${parts[3]}"
                                        } else {
                                            currentPubDate = currentPubDate.substring(0, 16)
                                        }
                                    }
                                }
                                // Extract from media namespaces or fallback enclosure
                                tagName.equals("media:content", ignoreCase = true) ||
                                tagName.equals("content", ignoreCase = true) ||
                                tagName.equals("enclosure", ignoreCase = true) ||
                                tagName.equals("media:thumbnail", ignoreCase = true) ||
                                tagName.equals("thumbnail", ignoreCase = true) -> {
                                    // Both prefixed and bare tag names are matched, so the image
                                    // is found whether or not the parser reports namespace
                                    // prefixes. Only the url attribute is read. The first
                                    // qualifying URL in document order wins, whether it came from
                                    // one of these tags or from a description image, and here too
                                    // URLs containing gravatar.com are skipped.
                                    val imgUrl = parser.getAttributeValue(null, "url")
                                    if (!imgUrl.isNullOrEmpty()) {
                                        if (!imgUrl.contains("gravatar.com") && currentImage.isEmpty()) {
                                            currentImage = imgUrl
                                        }
                                    }
                                }
                            }
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if (tagName.equals("item", ignoreCase = true)) {
                            insideItem = false
                            articles.add(
                                BlogArticle(
                                    title = currentTitle,
                                    excerpt = currentDescription,
                                    link = currentLink,
                                    pubDate = currentPubDate,
                                    imageUrl = currentImage.ifEmpty { null }
                                )
                            )
                        }
                    }
                }
                eventType = parser.next()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return articles
    }

    /**
     * Returns the src of the first img tag whose src is written in double quotes, or null when
     * there is none. Single-quoted or unquoted src attributes are not matched.
     */
    private fun extractImageUrl(html: String): String? {
        val regex = Regex("<img[^>]+src=\"([^\"]+)\"", RegexOption.IGNORE_CASE)
        val matchResult = regex.find(html)
        return matchResult?.groupValues?.get(1)
    }

    /**
     * Turns description HTML into a one-line excerpt: removes everything between angle brackets,
     * decodes a fixed set of entities and turns line breaks into spaces. Other entities pass
     * through unchanged.
     */
    private fun cleanHtml(html: String): String {
        // Strip tags via regex
        var text = html.replace("<[^>]*>".toRegex(), "")
        // Clean common entities
        text = text.replace("&nbsp;", " ")
            .replace("&#8217;", "'")
            .replace("&#8220;", "\"")
            .replace("&#8221;", "\"")
            .replace("&#8211;", "-")
            .replace("&amp;", "&")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("\n", " ")
            .trim()
        // Truncate
        if (text.length > 180) {
            // Caps the result at 180 characters: a 200-character text becomes its first 177
            // characters plus three dots, 180 in all, while one of exactly 180 is left whole.
            text = text.substring(0, 177) + "..."
        }
        return text
    }
}
